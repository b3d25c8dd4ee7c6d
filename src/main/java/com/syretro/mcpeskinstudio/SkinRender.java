/*
 * Builds front-view preview bitmaps from a skin texture by cropping rectangles that BodyPart
 * describes and copying them pixel by pixel into new ARGB_8888 bitmaps. renderBody and
 * renderBodyLarge pick a layout with isSteveSkin, assemble arms, body and legs through
 * getBodyOfSkin or getBodyOfAlexSkin, then stack a head on top with one of the putBodyAndHead
 * methods. Skins shorter than 50 pixels are first expanded by convertSkin, which mirrors the left
 * limbs onto the right limb areas. Bitmaps passed as head to the putBodyAndHead methods, and the
 * argument of a successful convertToMutable call, are recycled, so callers must not use them
 * afterwards. Throughout, "transparent" means the exact int 0 (Color.TRANSPARENT), so a pixel with
 * zero alpha but nonzero colour bits still counts as drawn.
 */
package com.syretro.mcpeskinstudio;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Skin manipulation and render class.
 * 
 */

public class SkinRender {
	
	/**
	 * Crops section 0 of BodyPart.HEAD out of the full skin; the rectangle must lie inside
	 * fullSkin or Bitmap.createBitmap throws.
	 */
	public static Bitmap getHeadOfSkin(Bitmap fullSkin) {
		BodyPartSection bps = BodyPart.HEAD.getBodyPartSection(0);
		return Bitmap.createBitmap(fullSkin, bps.getStartX(), bps.getStartY(), bps.getWidth(), bps.getHeight());
	}
	
	/**
	 * Same crop as getHeadOfSkin but for section 0 of BodyPart.HAT, the layer that renderHead and
	 * renderHeadSmall draw over the head.
	 */
	public static Bitmap getHatOfSkin(Bitmap fullSkin) {
		BodyPartSection bps = BodyPart.HAT.getBodyPartSection(0);
		return Bitmap.createBitmap(fullSkin, bps.getStartX(), bps.getStartY(), bps.getWidth(), bps.getHeight());
	}
	
	/**
	 * Scales to a fixed 504 by 504 square with filtering off, so each source pixel becomes a
	 * hard-edged block; an 8 by 8 head gives 63 by 63 blocks.
	 */
	public static Bitmap resizeHead(Bitmap head) {
		return Bitmap.createScaledBitmap(head, 504, 504, false);
	}
	
	/**
	 * Same as the fixed-size overload, but with a caller-chosen square edge; a non-square input is
	 * stretched to square.
	 */
	public static Bitmap resizeHead(Bitmap head, int newSize) {
		return Bitmap.createScaledBitmap(head, newSize, newSize, false);
	}
	
	/**
	 * Returns a larger copy with a transparent margin on every side, e.g. a 10 by 12 bitmap with
	 * borderSize 3 becomes 16 by 18 with the original drawn at (3, 3).
	 */
	public static Bitmap addBorder(Bitmap bmp, int borderSize) {
		  Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
		  Canvas canvas = new Canvas(bmpWithBorder);
		  // A freshly created bitmap already starts transparent, so this clear only states the
		  // margin colour explicitly; the margin is never painted otherwise.
		  canvas.drawColor(Color.TRANSPARENT);
		  canvas.drawBitmap(bmp, borderSize, borderSize, null);

		  return bmpWithBorder;
	}
	
	/**
	 * Treats any texture under 50 pixels tall as the old short layout; a 32-pixel-tall skin
	 * returns true, a 64-pixel-tall one false.
	 */
	private static boolean isOldSkin(Bitmap fullSkin) {
		return fullSkin.getHeight() < 50;
	}
	
	/**
	 * Expands a short skin to 64 by 64: the whole input is copied into the top-left corner, then
	 * each face of the left arm and left leg is mirrored horizontally into the matching right arm
	 * and right leg area. The input must be no larger than 64 in either direction, or setPixel
	 * throws during the first copy.
	 */
	public static Bitmap convertSkin(Bitmap fullSkin) {
		// Copy old skin data
		Bitmap newBitmap = Bitmap.createBitmap(64, 64, Config.ARGB_8888);
		// Column-by-column copy keeps every input pixel, transparent ones included, at the same
		// coordinates; the rest of the 64 by 64 bitmap stays transparent.
		for(int x = 0; x < fullSkin.getWidth(); x++) {
			for(int y = 0; y < fullSkin.getHeight(); y++) {
				newBitmap.setPixel(x, y, fullSkin.getPixel(x, y));
			}
		}
		// Prepare for left arm mirror
		Bitmap leftArmTop = Bitmap.createBitmap(fullSkin, BodyPart.LeftArmSkin.TOP.getStartX(), BodyPart.LeftArmSkin.TOP.getStartY(), BodyPart.LeftArmSkin.TOP.getWidth(), BodyPart.LeftArmSkin.TOP.getHeight());
		// All twelve crops are taken from the unmodified input rather than from newBitmap, so the
		// mirror writes below cannot feed back into later reads.
		Bitmap leftArmBottom = Bitmap.createBitmap(fullSkin, BodyPart.LeftArmSkin.BOTTOM.getStartX(), BodyPart.LeftArmSkin.BOTTOM.getStartY(), BodyPart.LeftArmSkin.BOTTOM.getWidth(), BodyPart.LeftArmSkin.BOTTOM.getHeight());
		Bitmap leftArmLeft = Bitmap.createBitmap(fullSkin, BodyPart.LeftArmSkin.LEFT.getStartX(), BodyPart.LeftArmSkin.LEFT.getStartY(), BodyPart.LeftArmSkin.LEFT.getWidth(), BodyPart.LeftArmSkin.LEFT.getHeight());
		Bitmap leftArmRight = Bitmap.createBitmap(fullSkin, BodyPart.LeftArmSkin.RIGHT.getStartX(), BodyPart.LeftArmSkin.RIGHT.getStartY(), BodyPart.LeftArmSkin.RIGHT.getWidth(), BodyPart.LeftArmSkin.RIGHT.getHeight());
		Bitmap leftArmFront = Bitmap.createBitmap(fullSkin, BodyPart.LeftArmSkin.FRONT.getStartX(), BodyPart.LeftArmSkin.FRONT.getStartY(), BodyPart.LeftArmSkin.FRONT.getWidth(), BodyPart.LeftArmSkin.FRONT.getHeight());
		Bitmap leftArmBack = Bitmap.createBitmap(fullSkin, BodyPart.LeftArmSkin.BACK.getStartX(), BodyPart.LeftArmSkin.BACK.getStartY(), BodyPart.LeftArmSkin.BACK.getWidth(), BodyPart.LeftArmSkin.BACK.getHeight());
		// Prepare for left leg mirror
		Bitmap leftLegTop = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.TOP.getStartX(), BodyPart.LeftLegSkin.TOP.getStartY(), BodyPart.LeftLegSkin.TOP.getWidth(), BodyPart.LeftLegSkin.TOP.getHeight());
		Bitmap leftLegBottom = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.BOTTOM.getStartX(), BodyPart.LeftLegSkin.BOTTOM.getStartY(), BodyPart.LeftLegSkin.BOTTOM.getWidth(), BodyPart.LeftLegSkin.BOTTOM.getHeight());
		Bitmap leftLegLeft = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.LEFT.getStartX(), BodyPart.LeftLegSkin.LEFT.getStartY(), BodyPart.LeftLegSkin.LEFT.getWidth(), BodyPart.LeftLegSkin.LEFT.getHeight());
		Bitmap leftLegRight = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.RIGHT.getStartX(), BodyPart.LeftLegSkin.RIGHT.getStartY(), BodyPart.LeftLegSkin.RIGHT.getWidth(), BodyPart.LeftLegSkin.RIGHT.getHeight());
		Bitmap leftLegFront = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.FRONT.getStartX(), BodyPart.LeftLegSkin.FRONT.getStartY(), BodyPart.LeftLegSkin.FRONT.getWidth(), BodyPart.LeftLegSkin.FRONT.getHeight());
		Bitmap leftLegBack = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.BACK.getStartX(), BodyPart.LeftLegSkin.BACK.getStartY(), BodyPart.LeftLegSkin.BACK.getWidth(), BodyPart.LeftLegSkin.BACK.getHeight());
		// Begin left arm mirror to right arm
		for(int x = 0; x < leftArmBack.getWidth(); x++) {
			for(int y = 0; y < leftArmBack.getHeight(); y++) {
				// Reads column width - x - 1, which flips each face left to right: for a 4-wide
				// face, target column 0 takes source column 3 and column 3 takes source column 0.
				// Transparent source pixels are skipped, leaving whatever the first copy put at
				// that spot.
				if(leftArmBack.getPixel(leftArmBack.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightArmSkin.BACK.getStartX() + x, BodyPart.RightArmSkin.BACK.getStartY() + y, leftArmBack.getPixel(leftArmBack.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftArmFront.getWidth(); x++) {
			for(int y = 0; y < leftArmFront.getHeight(); y++) {
				if(leftArmFront.getPixel(leftArmFront.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightArmSkin.FRONT.getStartX() + x, BodyPart.RightArmSkin.FRONT.getStartY() + y, leftArmFront.getPixel(leftArmFront.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftArmLeft.getWidth(); x++) {
			for(int y = 0; y < leftArmLeft.getHeight(); y++) {
				// The left arm's LEFT face is written into the right arm's RIGHT face, and the
				// next loop swaps RIGHT into LEFT, because a horizontal mirror also exchanges
				// which side faces outward.
				if(leftArmLeft.getPixel(leftArmLeft.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightArmSkin.RIGHT.getStartX() + x, BodyPart.RightArmSkin.RIGHT.getStartY() + y, leftArmLeft.getPixel(leftArmLeft.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftArmRight.getWidth(); x++) {
			for(int y = 0; y < leftArmRight.getHeight(); y++) {
				if(leftArmRight.getPixel(leftArmRight.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightArmSkin.LEFT.getStartX() + x, BodyPart.RightArmSkin.LEFT.getStartY() + y, leftArmRight.getPixel(leftArmRight.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftArmTop.getWidth(); x++) {
			for(int y = 0; y < leftArmTop.getHeight(); y++) {
				if(leftArmTop.getPixel(leftArmTop.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightArmSkin.TOP.getStartX() + x, BodyPart.RightArmSkin.TOP.getStartY() + y, leftArmTop.getPixel(leftArmTop.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftArmBottom.getWidth(); x++) {
			for(int y = 0; y < leftArmBottom.getHeight(); y++) {
				if(leftArmBottom.getPixel(leftArmBottom.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightArmSkin.BOTTOM.getStartX() + x, BodyPart.RightArmSkin.BOTTOM.getStartY() + y, leftArmBottom.getPixel(leftArmBottom.getWidth() - x - 1, y));
				}
			}
		}
		// Begin left leg mirror to right leg
		for(int x = 0; x < leftLegBack.getWidth(); x++) {
			// The leg loops repeat the arm scheme exactly: same column flip, same transparency
			// skip, and the same LEFT-to-RIGHT and RIGHT-to-LEFT swap of side faces.
			for(int y = 0; y < leftLegBack.getHeight(); y++) {
				if(leftLegBack.getPixel(leftLegBack.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightLegSkin.BACK.getStartX() + x, BodyPart.RightLegSkin.BACK.getStartY() + y, leftLegBack.getPixel(leftLegBack.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftLegFront.getWidth(); x++) {
			for(int y = 0; y < leftLegFront.getHeight(); y++) {
				if(leftLegFront.getPixel(leftLegFront.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightLegSkin.FRONT.getStartX() + x, BodyPart.RightLegSkin.FRONT.getStartY() + y, leftLegFront.getPixel(leftLegFront.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftLegLeft.getWidth(); x++) {
			for(int y = 0; y < leftLegLeft.getHeight(); y++) {
				if(leftLegLeft.getPixel(leftLegLeft.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightLegSkin.RIGHT.getStartX() + x, BodyPart.RightLegSkin.RIGHT.getStartY() + y, leftLegLeft.getPixel(leftLegLeft.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftLegRight.getWidth(); x++) {
			for(int y = 0; y < leftLegRight.getHeight(); y++) {
				if(leftLegRight.getPixel(leftLegRight.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightLegSkin.LEFT.getStartX() + x, BodyPart.RightLegSkin.LEFT.getStartY() + y, leftLegRight.getPixel(leftLegRight.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftLegTop.getWidth(); x++) {
			for(int y = 0; y < leftLegTop.getHeight(); y++) {
				if(leftLegTop.getPixel(leftLegTop.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightLegSkin.TOP.getStartX() + x, BodyPart.RightLegSkin.TOP.getStartY() + y, leftLegTop.getPixel(leftLegTop.getWidth() - x - 1, y));
				}
			}
		}
		for(int x = 0; x < leftLegBottom.getWidth(); x++) {
			for(int y = 0; y < leftLegBottom.getHeight(); y++) {
				if(leftLegBottom.getPixel(leftLegBottom.getWidth() - x - 1, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(BodyPart.RightLegSkin.BOTTOM.getStartX() + x, BodyPart.RightLegSkin.BOTTOM.getStartY() + y, leftLegBottom.getPixel(leftLegBottom.getWidth() - x - 1, y));
				}
			}
		}
		// The caller receives a new mutable bitmap; fullSkin itself is left unchanged and the
		// twelve temporary crops are not recycled here.
		return newBitmap;
	}
	
	/**
	 * Composites two same-sized layers into a new bitmap: shadow pixels first, then any
	 * non-transparent original pixel on top. The result takes originalImage's size, so shadow must
	 * be at least that large or getPixel throws.
	 */
	public static Bitmap drawShadow(Bitmap originalImage, Bitmap shadow) {
		Bitmap bm = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
		for(int x = 0; x < bm.getWidth(); x++) {
			for(int y = 0; y < bm.getHeight(); y++) {
				// Only non-transparent shadow pixels are written, so uncovered areas stay fully
				// transparent instead of copying zeros.
				if(shadow.getPixel(x, y) != Color.TRANSPARENT) {
					bm.setPixel(x, y, shadow.getPixel(x, y));
				}
				// Checked after the shadow on the same pixel, so wherever both layers are drawn
				// the original wins.
				if(originalImage.getPixel(x, y) != Color.TRANSPARENT) {
					bm.setPixel(x, y, originalImage.getPixel(x, y));
				}
			}
		}
		return bm;
	}
	
	/**
	 * Scales bm to fit a dstWidth by dstHeight canvas while leaving dx by dy of room, builds a
	 * blurred, tinted silhouette offset by (dx, dy), and draws bm over it. Note the argument order
	 * is height before width. size is the blur radius handed to BlurMaskFilter.
	 */
	public static Bitmap addShadow(Bitmap bm, int dstHeight, int dstWidth, int color,
	        int size, float dx, float dy) {

	    // ALPHA_8 stores coverage only; the colour is supplied later by the paint that draws this
	    // mask.
	    Bitmap mask = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ALPHA_8);

	    Matrix scaleToFit = new Matrix();
	    RectF src = new RectF(0, 0, bm.getWidth(), bm.getHeight());
	    // Shrinking the fit rectangle by dx and dy leaves room for the offset copy, e.g. dstWidth
	    // 200 and dx 10 gives a 190-wide fit area, and the shifted copy still ends at 200.
	    RectF dst = new RectF(0, 0, dstWidth - dx, dstHeight - dy);
	    // CENTER keeps the aspect ratio and centres bm inside the reduced rectangle, so both
	    // scaleToFit and dropShadow share this scale.
	    scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

	    Matrix dropShadow = new Matrix(scaleToFit);
	    // dropShadow is scaleToFit plus the (dx, dy) shift applied afterwards, so the offset is in
	    // destination pixels, not source pixels.
	    dropShadow.postTranslate(dx, dy);

	    Canvas maskCanvas = new Canvas(mask);
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // First pass puts the unshifted silhouette into the mask as plain coverage.
	    maskCanvas.drawBitmap(bm, scaleToFit, paint);
	    
	    // With SRC_OUT, the shifted copy keeps its alpha only where the mask is still empty;
	    // inside the drawn area, mask pixels under the unshifted figure are cleared, so what
	    // remains is mostly the part of the shifted silhouette that sticks out past the figure.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
	    maskCanvas.drawBitmap(bm, dropShadow, paint);

	    // Blur is applied when the mask is drawn with this paint, softening the edge of the
	    // remaining silhouette by roughly size pixels.
	    BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
	    // reset drops the SRC_OUT transfer mode from the previous step; without it the mask would
	    // be drawn onto ret with SRC_OUT as well.
	    paint.reset();
	    paint.setAntiAlias(true);
	    paint.setColor(color);
	    paint.setMaskFilter(filter);
	    paint.setFilterBitmap(true);

	    Bitmap ret = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
	    Canvas retCanvas = new Canvas(ret);
	    // Drawing an alpha-only bitmap with a coloured paint tints the coverage with color, which
	    // produces the visible shadow.
	    retCanvas.drawBitmap(mask, 0, 0, paint);
	    // The original is drawn last with the unshifted matrix and a null paint, so it sits on top
	    // of the shadow, sharp and unblurred.
	    retCanvas.drawBitmap(bm, scaleToFit, null);
	    // The mask is only an intermediate and is freed before returning; ret is a new bitmap
	    // owned by the caller.
	    mask.recycle();

	    return ret;
	}
	
	/**
	 * Same composition as getBodyOfSkin, but using the Alex arm and sleeve rectangles, and every
	 * column is shifted one pixel to the right. Base parts are copied first with every pixel, then
	 * overlays are drawn on top only where they are non-transparent.
	 */
	public static Bitmap getBodyOfAlexSkin(Bitmap fullSkin) {
		// Old short skins are expanded first so that every crop rectangle below lies inside the
		// bitmap.
		if(isOldSkin(fullSkin)) {
			fullSkin = convertSkin(fullSkin);
		}
		Bitmap leftArm = Bitmap.createBitmap(fullSkin, BodyPart.AlexLeftArmSkin.FRONT.getStartX(), BodyPart.AlexLeftArmSkin.FRONT.getStartY(), BodyPart.AlexLeftArmSkin.FRONT.getWidth(), BodyPart.AlexLeftArmSkin.FRONT.getHeight());
		Bitmap rightArm = Bitmap.createBitmap(fullSkin, BodyPart.AlexRightArmSkin.FRONT.getStartX(), BodyPart.AlexRightArmSkin.FRONT.getStartY(), BodyPart.AlexRightArmSkin.FRONT.getWidth(), BodyPart.AlexRightArmSkin.FRONT.getHeight());
		Bitmap body = Bitmap.createBitmap(fullSkin, BodyPart.BodySkin.FRONT.getStartX(), BodyPart.BodySkin.FRONT.getStartY(), BodyPart.BodySkin.FRONT.getWidth(), BodyPart.BodySkin.FRONT.getHeight());
		Bitmap leftLeg = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.FRONT.getStartX(), BodyPart.LeftLegSkin.FRONT.getStartY(), BodyPart.LeftLegSkin.FRONT.getWidth(), BodyPart.LeftLegSkin.FRONT.getHeight());
		Bitmap rightLeg = Bitmap.createBitmap(fullSkin, BodyPart.RightLegSkin.FRONT.getStartX(), BodyPart.RightLegSkin.FRONT.getStartY(), BodyPart.RightLegSkin.FRONT.getWidth(), BodyPart.RightLegSkin.FRONT.getHeight());
		// Overlay stuff
		Bitmap leftArmOverlay = Bitmap.createBitmap(fullSkin, BodyPart.AlexLeftSleeveSkin.FRONT.getStartX(), BodyPart.AlexLeftSleeveSkin.FRONT.getStartY(), BodyPart.AlexLeftSleeveSkin.FRONT.getWidth(), BodyPart.AlexLeftSleeveSkin.FRONT.getHeight());
		Bitmap rightArmOverlay = Bitmap.createBitmap(fullSkin, BodyPart.AlexRightSleeveSkin.FRONT.getStartX(), BodyPart.AlexRightSleeveSkin.FRONT.getStartY(), BodyPart.AlexRightSleeveSkin.FRONT.getWidth(), BodyPart.AlexRightSleeveSkin.FRONT.getHeight());
		Bitmap bodyOverlay = Bitmap.createBitmap(fullSkin, BodyPart.JacketSkin.FRONT.getStartX(), BodyPart.JacketSkin.FRONT.getStartY(), BodyPart.JacketSkin.FRONT.getWidth(), BodyPart.JacketSkin.FRONT.getHeight());
		Bitmap leftLegOverlay = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegOverlaySkin.FRONT.getStartX(), BodyPart.LeftLegOverlaySkin.FRONT.getStartY(), BodyPart.LeftLegOverlaySkin.FRONT.getWidth(), BodyPart.LeftLegOverlaySkin.FRONT.getHeight());
		Bitmap rightLegOverlay = Bitmap.createBitmap(fullSkin, BodyPart.RightLegOverlaySkin.FRONT.getStartX(), BodyPart.RightLegOverlaySkin.FRONT.getStartY(), BodyPart.RightLegOverlaySkin.FRONT.getWidth(), BodyPart.RightLegOverlaySkin.FRONT.getHeight());
		
		// Width is the sum of both leg widths and the body width, and height is arm height plus
		// leg height; the arms must fit inside that width including the one-column shift, or
		// setPixel throws.
		Bitmap finalBitmap = Bitmap.createBitmap(leftLeg.getWidth() + rightLeg.getWidth() + body.getWidth(), leftArm.getHeight() + leftLeg.getHeight(), Config.ARGB_8888);
		for(int x = 0; x < leftArm.getWidth(); x++) {
			for(int y = 0; y < leftArm.getHeight(); y++) {
				// The +1 shift applies to every part in this method, e.g. with a 3-wide arm the
				// arm fills columns 1 to 3 and the body starts at column 4.
				finalBitmap.setPixel(x + 1, y, leftArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				// Body starts right after the left arm, so the body column offset depends on the
				// arm width rather than a fixed number.
				finalBitmap.setPixel(leftArm.getWidth() + x + 1, y, body.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightArm.getWidth(); x++) {
			for(int y = 0; y < rightArm.getHeight(); y++) {
				// Right arm starts at its own width plus the body width plus one; both arm crops
				// share one rectangle size, so this matches the position after the body.
				finalBitmap.setPixel(rightArm.getWidth() + x + body.getWidth() + 1, y, rightArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < leftLeg.getWidth(); x++) {
			for(int y = 0; y < leftLeg.getHeight(); y++) {
				// Legs start one body height down, under the body and not under the arms, and
				// begin at the same column as the body.
				finalBitmap.setPixel(leftArm.getWidth() + x + 1, body.getHeight() + y, leftLeg.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightLeg.getWidth(); x++) {
			for(int y = 0; y < rightLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + leftLeg.getWidth() + 1, body.getHeight() + y, rightLeg.getPixel(x, y));
			}
		}
		for(int x = 0; x < leftArmOverlay.getWidth(); x++) {
			for(int y = 0; y < leftArmOverlay.getHeight(); y++) {
				// Overlay pieces skip transparent pixels, so the base layer copied earlier stays
				// visible wherever the overlay is empty.
				if(leftArmOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(x + 1, y, leftArmOverlay.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < bodyOverlay.getWidth(); x++) {
			for(int y = 0; y < bodyOverlay.getHeight(); y++) {
				if(bodyOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(leftArmOverlay.getWidth() + x + 1, y, bodyOverlay.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < rightArmOverlay.getWidth(); x++) {
			for(int y = 0; y < rightArmOverlay.getHeight(); y++) {
				if(rightArmOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(leftArm.getWidth() + x + bodyOverlay.getWidth() + 1, y, rightArmOverlay.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < leftLegOverlay.getWidth(); x++) {
			for(int y = 0; y < leftLegOverlay.getHeight(); y++) {
				if(leftLegOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(leftArm.getWidth() + x + 1, body.getHeight() + y, leftLegOverlay.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < rightLegOverlay.getWidth(); x++) {
			for(int y = 0; y < rightLegOverlay.getHeight(); y++) {
				if(rightLegOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(leftArm.getWidth() + x + leftLeg.getWidth() + 1, body.getHeight() + y, rightLegOverlay.getPixel(x, y));
				}
			}
		}
		// Only the temporary crops are released; finalBitmap is returned, and fullSkin (possibly
		// the converted copy) is not recycled here.
		leftArm.recycle();
		rightArm.recycle();
		body.recycle();
		leftLeg.recycle();
		rightLeg.recycle();
		leftArmOverlay.recycle();
		rightArmOverlay.recycle();
		bodyOverlay.recycle();
		leftLegOverlay.recycle();
		rightLegOverlay.recycle();
		
		return finalBitmap;
	}

	
	/**
	 * Produces a mutable bitmap with the same size, config and pixels by copying the pixels to a
	 * memory-mapped temporary file on external storage, recycling the input, and rebuilding from
	 * the file. On success the argument is recycled, so the caller must switch to the returned
	 * bitmap.
	 */
	public static Bitmap convertToMutable(Bitmap imgIn) {
	    try {
            //this is the file going to use temporally to save the bytes. 
            // This file will not be a image, it will store the raw image data.
	        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

	        //Open an RandomAccessFile
	        //Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
	        //into AndroidManifest.xml file
	        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

	        // get the width and height of the source bitmap.
	        int width = imgIn.getWidth();
	        // Size and config are captured now because the source is recycled before the
	        // replacement bitmap is created from them.
	        int height = imgIn.getHeight();
	        Config type = imgIn.getConfig();

	        //Copy the byte to the file
	        FileChannel channel = randomAccessFile.getChannel();
	        // The mapping is exactly rowBytes times height bytes, the size copyPixelsToBuffer
	        // writes; mapping READ_WRITE on a file opened with "rw" also extends the file to that
	        // length.
	        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes()*height);
	        imgIn.copyPixelsToBuffer(map);
	        //recycle the source bitmap, this will be no longer used.
	        imgIn.recycle();
	        // Once the source is recycled, its memory can be reclaimed before the new bitmap is
	        // allocated. copyPixelsToBuffer leaves the buffer position at its end, which is why
	        // the position is reset to 0 before reading back; otherwise no bytes would remain for
	        // copyPixelsFromBuffer.
	        System.gc();// try to force the bytes from the imgIn to be released

	        //Create a new bitmap to load the bitmap again. Probably the memory will be available. 
	        imgIn = Bitmap.createBitmap(width, height, type);
	        ((Buffer) map).position(0);
	        //load it back from temporary 
	        imgIn.copyPixelsFromBuffer(map);
	        //close the temporary file and channel , then delete that also
	        channel.close();
	        // The channel is closed before the file so the mapped region is no longer tied to an
	        // open channel when the temporary file is deleted.
	        randomAccessFile.close();

	        // delete the temp file
	        file.delete();

	    } catch (FileNotFoundException e) {
	        // I/O failures are only printed; control falls through to the mutability check below
	        // instead of throwing.
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();   
	    }

	    // After a failed round trip imgIn is still the bitmap passed in, so a mutable copy is made.
	    return imgIn.isMutable() ? imgIn : imgIn.copy(imgIn.getConfig(), true);
	}
	
	/**
	 * Builds an Alex-layout full figure from base layers only, with no overlays, then puts the
	 * plain head on top through putBodyAndHeadAlexTogetherSmall. Column placement matches
	 * getBodyOfAlexSkin, including the one-pixel shift.
	 */
	public static Bitmap getFullNoOverlayAlex(Bitmap fullSkin) {
		if(isOldSkin(fullSkin)) {
			fullSkin = convertSkin(fullSkin);
		}
		Bitmap leftArm = Bitmap.createBitmap(fullSkin, BodyPart.AlexLeftArmSkin.FRONT.getStartX(), BodyPart.AlexLeftArmSkin.FRONT.getStartY(), BodyPart.AlexLeftArmSkin.FRONT.getWidth(), BodyPart.AlexLeftArmSkin.FRONT.getHeight());
		Bitmap rightArm = Bitmap.createBitmap(fullSkin, BodyPart.AlexRightArmSkin.FRONT.getStartX(), BodyPart.AlexRightArmSkin.FRONT.getStartY(), BodyPart.AlexRightArmSkin.FRONT.getWidth(), BodyPart.AlexRightArmSkin.FRONT.getHeight());
		Bitmap body = Bitmap.createBitmap(fullSkin, BodyPart.BodySkin.FRONT.getStartX(), BodyPart.BodySkin.FRONT.getStartY(), BodyPart.BodySkin.FRONT.getWidth(), BodyPart.BodySkin.FRONT.getHeight());
		Bitmap leftLeg = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.FRONT.getStartX(), BodyPart.LeftLegSkin.FRONT.getStartY(), BodyPart.LeftLegSkin.FRONT.getWidth(), BodyPart.LeftLegSkin.FRONT.getHeight());
		Bitmap rightLeg = Bitmap.createBitmap(fullSkin, BodyPart.RightLegSkin.FRONT.getStartX(), BodyPart.RightLegSkin.FRONT.getStartY(), BodyPart.RightLegSkin.FRONT.getWidth(), BodyPart.RightLegSkin.FRONT.getHeight());
		
		// The canvas size rule matches getBodyOfAlexSkin: leg widths plus body width across, arm
		// height plus leg height down.
		Bitmap finalBitmap = Bitmap.createBitmap(leftLeg.getWidth() + rightLeg.getWidth() + body.getWidth(), leftArm.getHeight() + leftLeg.getHeight(), Config.ARGB_8888);
		for(int x = 0; x < leftArm.getWidth(); x++) {
			for(int y = 0; y < leftArm.getHeight(); y++) {
				finalBitmap.setPixel(x + 1, y, leftArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + 1, y, body.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightArm.getWidth(); x++) {
			for(int y = 0; y < rightArm.getHeight(); y++) {
				finalBitmap.setPixel(rightArm.getWidth() + x + body.getWidth() + 1, y, rightArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < leftLeg.getWidth(); x++) {
			for(int y = 0; y < leftLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + 1, body.getHeight() + y, leftLeg.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightLeg.getWidth(); x++) {
			for(int y = 0; y < rightLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + leftLeg.getWidth() + 1, body.getHeight() + y, rightLeg.getPixel(x, y));
			}
		}
		// The head is cropped from fullSkin before the part crops are recycled; it is a separate
		// bitmap, and the putBodyAndHead method recycles it.
		Bitmap head = getHeadOfSkin(fullSkin);
		leftArm.recycle();
		rightArm.recycle();
		body.recycle();
		leftLeg.recycle();
		rightLeg.recycle();
			
		// The returned bitmap is new; finalBitmap is only read by the helper and is not recycled
		// here.
		return putBodyAndHeadAlexTogetherSmall(head, finalBitmap);
	}
	
	/**
	 * Builds a standard-layout full figure from base layers only, with no sleeve, jacket, leg
	 * overlay or hat, and adds the plain head. Unlike the Alex variants, parts start at column 0
	 * and the width is taken from the arm widths.
	 */
	public static Bitmap getFullNoOverlay(Bitmap fullSkin) {
		if(isOldSkin(fullSkin)) {
			fullSkin = convertSkin(fullSkin);
		}
		Bitmap leftArm = Bitmap.createBitmap(fullSkin, BodyPart.LeftArmSkin.FRONT.getStartX(), BodyPart.LeftArmSkin.FRONT.getStartY(), BodyPart.LeftArmSkin.FRONT.getWidth(), BodyPart.LeftArmSkin.FRONT.getHeight());
		Bitmap rightArm = Bitmap.createBitmap(fullSkin, BodyPart.RightArmSkin.FRONT.getStartX(), BodyPart.RightArmSkin.FRONT.getStartY(), BodyPart.RightArmSkin.FRONT.getWidth(), BodyPart.RightArmSkin.FRONT.getHeight());
		Bitmap body = Bitmap.createBitmap(fullSkin, BodyPart.BodySkin.FRONT.getStartX(), BodyPart.BodySkin.FRONT.getStartY(), BodyPart.BodySkin.FRONT.getWidth(), BodyPart.BodySkin.FRONT.getHeight());
		Bitmap leftLeg = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.FRONT.getStartX(), BodyPart.LeftLegSkin.FRONT.getStartY(), BodyPart.LeftLegSkin.FRONT.getWidth(), BodyPart.LeftLegSkin.FRONT.getHeight());
		Bitmap rightLeg = Bitmap.createBitmap(fullSkin, BodyPart.RightLegSkin.FRONT.getStartX(), BodyPart.RightLegSkin.FRONT.getStartY(), BodyPart.RightLegSkin.FRONT.getWidth(), BodyPart.RightLegSkin.FRONT.getHeight());
		
		// Both arms and the body side by side set the width; the legs fit under the body because
		// they start at the left arm's width.
		Bitmap finalBitmap = Bitmap.createBitmap(leftArm.getWidth() + rightArm.getWidth() + body.getWidth(), leftArm.getHeight() + leftLeg.getHeight(), Config.ARGB_8888);
		for(int x = 0; x < leftArm.getWidth(); x++) {
			for(int y = 0; y < leftArm.getHeight(); y++) {
				finalBitmap.setPixel(x, y, leftArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x, y, body.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightArm.getWidth(); x++) {
			for(int y = 0; y < rightArm.getHeight(); y++) {
				// Right arm offset is its own width plus the body width, which equals the left
				// arm's width plus the body width when both arms are the same size.
				finalBitmap.setPixel(rightArm.getWidth() + x + body.getWidth(), y, rightArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < leftLeg.getWidth(); x++) {
			for(int y = 0; y < leftLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x, body.getHeight() + y, leftLeg.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightLeg.getWidth(); x++) {
			for(int y = 0; y < rightLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + leftLeg.getWidth(), body.getHeight() + y, rightLeg.getPixel(x, y));
			}
		}
		// Head is cropped before the cleanup, and ownership passes to putBodyAndHeadTogetherSmall,
		// which recycles it.
		Bitmap head = getHeadOfSkin(fullSkin);
		leftArm.recycle();
		rightArm.recycle();
		body.recycle();
		leftLeg.recycle();
		rightLeg.recycle();
			
		// Head is centred over the body row and stacked above it at its natural size.
		return putBodyAndHeadTogetherSmall(head, finalBitmap);
	}
	
	/**
	 * Alex-layout figure made only of the overlay layers (sleeves, jacket, leg overlays) with the
	 * hat as the head. Every pixel is copied, transparent ones included, so gaps in the overlay
	 * stay see-through.
	 */
	public static Bitmap getFullOverlayOnlyAlex(Bitmap fullSkin) {
		if(isOldSkin(fullSkin)) {
			fullSkin = convertSkin(fullSkin);
		}
		Bitmap leftArm = Bitmap.createBitmap(fullSkin, BodyPart.AlexLeftSleeveSkin.FRONT.getStartX(), BodyPart.AlexLeftSleeveSkin.FRONT.getStartY(), BodyPart.AlexLeftSleeveSkin.FRONT.getWidth(), BodyPart.AlexLeftSleeveSkin.FRONT.getHeight());
		Bitmap rightArm = Bitmap.createBitmap(fullSkin, BodyPart.AlexRightSleeveSkin.FRONT.getStartX(), BodyPart.AlexRightSleeveSkin.FRONT.getStartY(), BodyPart.AlexRightSleeveSkin.FRONT.getWidth(), BodyPart.AlexRightSleeveSkin.FRONT.getHeight());
		Bitmap body = Bitmap.createBitmap(fullSkin, BodyPart.JacketSkin.FRONT.getStartX(), BodyPart.JacketSkin.FRONT.getStartY(), BodyPart.JacketSkin.FRONT.getWidth(), BodyPart.JacketSkin.FRONT.getHeight());
		Bitmap leftLeg = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegOverlaySkin.FRONT.getStartX(), BodyPart.LeftLegOverlaySkin.FRONT.getStartY(), BodyPart.LeftLegOverlaySkin.FRONT.getWidth(), BodyPart.LeftLegOverlaySkin.FRONT.getHeight());
		Bitmap rightLeg = Bitmap.createBitmap(fullSkin, BodyPart.RightLegOverlaySkin.FRONT.getStartX(), BodyPart.RightLegOverlaySkin.FRONT.getStartY(), BodyPart.RightLegOverlaySkin.FRONT.getWidth(), BodyPart.RightLegOverlaySkin.FRONT.getHeight());
		
		Bitmap finalBitmap = Bitmap.createBitmap(leftLeg.getWidth() + rightLeg.getWidth() + body.getWidth(), leftArm.getHeight() + leftLeg.getHeight(), Config.ARGB_8888);
		for(int x = 0; x < leftArm.getWidth(); x++) {
			for(int y = 0; y < leftArm.getHeight(); y++) {
				finalBitmap.setPixel(x + 1, y, leftArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + 1, y, body.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightArm.getWidth(); x++) {
			for(int y = 0; y < rightArm.getHeight(); y++) {
				finalBitmap.setPixel(rightArm.getWidth() + x + body.getWidth() + 1, y, rightArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < leftLeg.getWidth(); x++) {
			for(int y = 0; y < leftLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + 1, body.getHeight() + y, leftLeg.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightLeg.getWidth(); x++) {
			for(int y = 0; y < rightLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + leftLeg.getWidth() + 1, body.getHeight() + y, rightLeg.getPixel(x, y));
			}
		}
		// The hat crop replaces the head here, keeping the whole figure to the overlay layer.
		Bitmap head = getHatOfSkin(fullSkin);
		leftArm.recycle();
		rightArm.recycle();
		body.recycle();
		leftLeg.recycle();
		rightLeg.recycle();
			
		// Uses the Alex stacking helper, which centres the hat over the narrower Alex body row.
		return putBodyAndHeadAlexTogetherSmall(head, finalBitmap);
	}
	
	/**
	 * Standard-layout figure made only of the overlay layers and the hat, placed the same way as
	 * getFullNoOverlay with no column shift.
	 */
	public static Bitmap getFullOverlayOnly(Bitmap fullSkin) {
		if(isOldSkin(fullSkin)) {
			fullSkin = convertSkin(fullSkin);
		}
		Bitmap leftArm = Bitmap.createBitmap(fullSkin, BodyPart.LeftSleeveSkin.FRONT.getStartX(), BodyPart.LeftSleeveSkin.FRONT.getStartY(), BodyPart.LeftSleeveSkin.FRONT.getWidth(), BodyPart.LeftSleeveSkin.FRONT.getHeight());
		Bitmap rightArm = Bitmap.createBitmap(fullSkin, BodyPart.RightSleeveSkin.FRONT.getStartX(), BodyPart.RightSleeveSkin.FRONT.getStartY(), BodyPart.RightSleeveSkin.FRONT.getWidth(), BodyPart.RightSleeveSkin.FRONT.getHeight());
		Bitmap body = Bitmap.createBitmap(fullSkin, BodyPart.JacketSkin.FRONT.getStartX(), BodyPart.JacketSkin.FRONT.getStartY(), BodyPart.JacketSkin.FRONT.getWidth(), BodyPart.JacketSkin.FRONT.getHeight());
		Bitmap leftLeg = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegOverlaySkin.FRONT.getStartX(), BodyPart.LeftLegOverlaySkin.FRONT.getStartY(), BodyPart.LeftLegOverlaySkin.FRONT.getWidth(), BodyPart.LeftLegOverlaySkin.FRONT.getHeight());
		Bitmap rightLeg = Bitmap.createBitmap(fullSkin, BodyPart.RightLegOverlaySkin.FRONT.getStartX(), BodyPart.RightLegOverlaySkin.FRONT.getStartY(), BodyPart.RightLegOverlaySkin.FRONT.getWidth(), BodyPart.RightLegOverlaySkin.FRONT.getHeight());
		
		Bitmap finalBitmap = Bitmap.createBitmap(leftArm.getWidth() + rightArm.getWidth() + body.getWidth(), leftArm.getHeight() + leftLeg.getHeight(), Config.ARGB_8888);
		for(int x = 0; x < leftArm.getWidth(); x++) {
			for(int y = 0; y < leftArm.getHeight(); y++) {
				finalBitmap.setPixel(x, y, leftArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x, y, body.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightArm.getWidth(); x++) {
			for(int y = 0; y < rightArm.getHeight(); y++) {
				finalBitmap.setPixel(rightArm.getWidth() + x + body.getWidth(), y, rightArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < leftLeg.getWidth(); x++) {
			for(int y = 0; y < leftLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x, body.getHeight() + y, leftLeg.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightLeg.getWidth(); x++) {
			for(int y = 0; y < rightLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + leftLeg.getWidth(), body.getHeight() + y, rightLeg.getPixel(x, y));
			}
		}
		// The hat crop stands in for the head; it is recycled by putBodyAndHeadTogetherSmall.
		Bitmap head = getHatOfSkin(fullSkin);
		leftArm.recycle();
		rightArm.recycle();
		body.recycle();
		leftLeg.recycle();
		rightLeg.recycle();
			
		return putBodyAndHeadTogetherSmall(head, finalBitmap);
	}
	
	/**
	 * Assembles the front of the standard figure without a head: arms either side of the body on
	 * the top row, the two legs below the body, then each overlay piece drawn over its base part
	 * where the overlay is not transparent.
	 */
	public static Bitmap getBodyOfSkin(Bitmap fullSkin) {
		if(isOldSkin(fullSkin)) {
			fullSkin = convertSkin(fullSkin);
		}
		Bitmap leftArm = Bitmap.createBitmap(fullSkin, BodyPart.LeftArmSkin.FRONT.getStartX(), BodyPart.LeftArmSkin.FRONT.getStartY(), BodyPart.LeftArmSkin.FRONT.getWidth(), BodyPart.LeftArmSkin.FRONT.getHeight());
		Bitmap rightArm = Bitmap.createBitmap(fullSkin, BodyPart.RightArmSkin.FRONT.getStartX(), BodyPart.RightArmSkin.FRONT.getStartY(), BodyPart.RightArmSkin.FRONT.getWidth(), BodyPart.RightArmSkin.FRONT.getHeight());
		Bitmap body = Bitmap.createBitmap(fullSkin, BodyPart.BodySkin.FRONT.getStartX(), BodyPart.BodySkin.FRONT.getStartY(), BodyPart.BodySkin.FRONT.getWidth(), BodyPart.BodySkin.FRONT.getHeight());
		Bitmap leftLeg = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegSkin.FRONT.getStartX(), BodyPart.LeftLegSkin.FRONT.getStartY(), BodyPart.LeftLegSkin.FRONT.getWidth(), BodyPart.LeftLegSkin.FRONT.getHeight());
		Bitmap rightLeg = Bitmap.createBitmap(fullSkin, BodyPart.RightLegSkin.FRONT.getStartX(), BodyPart.RightLegSkin.FRONT.getStartY(), BodyPart.RightLegSkin.FRONT.getWidth(), BodyPart.RightLegSkin.FRONT.getHeight());
		// Overlay stuff
		Bitmap leftArmOverlay = Bitmap.createBitmap(fullSkin, BodyPart.LeftSleeveSkin.FRONT.getStartX(), BodyPart.LeftSleeveSkin.FRONT.getStartY(), BodyPart.LeftSleeveSkin.FRONT.getWidth(), BodyPart.LeftSleeveSkin.FRONT.getHeight());
		Bitmap rightArmOverlay = Bitmap.createBitmap(fullSkin, BodyPart.RightSleeveSkin.FRONT.getStartX(), BodyPart.RightSleeveSkin.FRONT.getStartY(), BodyPart.RightSleeveSkin.FRONT.getWidth(), BodyPart.RightSleeveSkin.FRONT.getHeight());
		Bitmap bodyOverlay = Bitmap.createBitmap(fullSkin, BodyPart.JacketSkin.FRONT.getStartX(), BodyPart.JacketSkin.FRONT.getStartY(), BodyPart.JacketSkin.FRONT.getWidth(), BodyPart.JacketSkin.FRONT.getHeight());
		Bitmap leftLegOverlay = Bitmap.createBitmap(fullSkin, BodyPart.LeftLegOverlaySkin.FRONT.getStartX(), BodyPart.LeftLegOverlaySkin.FRONT.getStartY(), BodyPart.LeftLegOverlaySkin.FRONT.getWidth(), BodyPart.LeftLegOverlaySkin.FRONT.getHeight());
		Bitmap rightLegOverlay = Bitmap.createBitmap(fullSkin, BodyPart.RightLegOverlaySkin.FRONT.getStartX(), BodyPart.RightLegOverlaySkin.FRONT.getStartY(), BodyPart.RightLegOverlaySkin.FRONT.getWidth(), BodyPart.RightLegOverlaySkin.FRONT.getHeight());
		
		// Canvas is arm plus arm plus body wide and arm plus leg tall; the legs sit under the
		// body, leaving the space under the arms transparent.
		Bitmap finalBitmap = Bitmap.createBitmap(leftArm.getWidth() + rightArm.getWidth() + body.getWidth(), leftArm.getHeight() + leftLeg.getHeight(), Config.ARGB_8888);
		for(int x = 0; x < leftArm.getWidth(); x++) {
			for(int y = 0; y < leftArm.getHeight(); y++) {
				finalBitmap.setPixel(x, y, leftArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x, y, body.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightArm.getWidth(); x++) {
			for(int y = 0; y < rightArm.getHeight(); y++) {
				finalBitmap.setPixel(rightArm.getWidth() + x + body.getWidth(), y, rightArm.getPixel(x, y));
			}
		}
		for(int x = 0; x < leftLeg.getWidth(); x++) {
			for(int y = 0; y < leftLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x, body.getHeight() + y, leftLeg.getPixel(x, y));
			}
		}
		for(int x = 0; x < rightLeg.getWidth(); x++) {
			for(int y = 0; y < rightLeg.getHeight(); y++) {
				finalBitmap.setPixel(leftArm.getWidth() + x + leftLeg.getWidth(), body.getHeight() + y, rightLeg.getPixel(x, y));
			}
		}
		for(int x = 0; x < leftArmOverlay.getWidth(); x++) {
			for(int y = 0; y < leftArmOverlay.getHeight(); y++) {
				// Overlay offsets mirror the base offsets, e.g. the jacket starts at the sleeve
				// width and the right sleeve at left arm width plus jacket width, so each overlay
				// lands on its base part.
				if(leftArmOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(x, y, leftArmOverlay.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < bodyOverlay.getWidth(); x++) {
			for(int y = 0; y < bodyOverlay.getHeight(); y++) {
				if(bodyOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(leftArmOverlay.getWidth() + x, y, bodyOverlay.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < rightArmOverlay.getWidth(); x++) {
			for(int y = 0; y < rightArmOverlay.getHeight(); y++) {
				if(rightArmOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(leftArm.getWidth() + x + bodyOverlay.getWidth(), y, rightArmOverlay.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < leftLegOverlay.getWidth(); x++) {
			for(int y = 0; y < leftLegOverlay.getHeight(); y++) {
				if(leftLegOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(leftArm.getWidth() + x, body.getHeight() + y, leftLegOverlay.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < rightLegOverlay.getWidth(); x++) {
			for(int y = 0; y < rightLegOverlay.getHeight(); y++) {
				if(rightLegOverlay.getPixel(x, y) != Color.TRANSPARENT) {
					finalBitmap.setPixel(leftArm.getWidth() + x + leftLeg.getWidth(), body.getHeight() + y, rightLegOverlay.getPixel(x, y));
				}
			}
		}
		// Temporary crops are released after all copies finish; reading a recycled bitmap with
		// getPixel would throw, so this cleanup must stay last.
		leftArm.recycle();
		rightArm.recycle();
		body.recycle();
		leftLeg.recycle();
		rightLeg.recycle();
		leftArmOverlay.recycle();
		rightArmOverlay.recycle();
		bodyOverlay.recycle();
		leftLegOverlay.recycle();
		rightLegOverlay.recycle();
		
		return finalBitmap;
	}
	
	/**
	 * Stacks head above body on a canvas as wide as the body and as tall as both, centring the
	 * head horizontally. Same logic as putBodyAndHeadTogetherSmall; the head must be no wider than
	 * the body, or the centring offset goes negative and setPixel throws.
	 */
	public static Bitmap putBodyAndHeadAlexTogetherSmall(Bitmap head, Bitmap body) {
		Bitmap newBitmap = Bitmap.createBitmap(body.getWidth(), (head.getHeight() + body.getHeight()), Config.ARGB_8888);
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				// Only non-transparent body pixels are written, so the result keeps transparency
				// wherever the body has none.
				if(body.getPixel(x, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(x, head.getHeight() + y, body.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < head.getWidth(); x++) {
			for(int y = 0; y < head.getHeight(); y++) {
				if(head.getPixel(x, y) != Color.TRANSPARENT) {
					// Centre offset uses integer division: a 16-wide body and an 8-wide head gives
					// column 4, and a 15-wide body gives column 3, leaving the extra column on the
					// right.
					newBitmap.setPixel(((body.getWidth() - head.getWidth()) / 2) + x, y, head.getPixel(x, y));
				}
			}
		}
		// The head is recycled here, so callers pass in a head they no longer need; body is left
		// to the caller.
		head.recycle();
		return newBitmap;
	}
	
	/**
	 * Standard-layout counterpart of putBodyAndHeadAlexTogetherSmall with identical stacking: body
	 * rows start at the head height, and the head is centred in the top rows.
	 */
	public static Bitmap putBodyAndHeadTogetherSmall(Bitmap head, Bitmap body) {
		Bitmap newBitmap = Bitmap.createBitmap(body.getWidth(), (head.getHeight() + body.getHeight()), Config.ARGB_8888);
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				if(body.getPixel(x, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(x, head.getHeight() + y, body.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < head.getWidth(); x++) {
			for(int y = 0; y < head.getHeight(); y++) {
				if(head.getPixel(x, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(((body.getWidth() - head.getWidth()) / 2) + x, y, head.getPixel(x, y));
				}
			}
		}
		head.recycle();
		return newBitmap;
	}
	
	/**
	 * Large-size stacking: the head is first enlarged by 1.125 with truncation, then drawn five
	 * rows lower than its reserved band, so its last five rows overlap the top of the body and
	 * cover it wherever the head is not transparent.
	 */
	public static Bitmap putBodyAndHeadAlexTogether(Bitmap head, Bitmap body) {
		// Example from renderBodyLarge: a 72 by 72 head becomes 81 by 81. This reassigns head, so
		// only the scaled copy is recycled below; the bitmap originally passed in is not.
		head = Bitmap.createScaledBitmap(head, (int) (head.getWidth() * 1.125), (int) (head.getHeight() * 1.125), false);
		Bitmap newBitmap = Bitmap.createBitmap(body.getWidth(), (head.getHeight() + body.getHeight()), Config.ARGB_8888);
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				if(body.getPixel(x, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(x, head.getHeight() + y, body.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < head.getWidth(); x++) {
			for(int y = 0; y < head.getHeight(); y++) {
				if(head.getPixel(x, y) != Color.TRANSPARENT) {
					// The +5 row shift means head rows 5 to 85 of an 81-tall head overlap body
					// rows starting at 81; because the head is drawn after the body, it wins in
					// that overlap.
					newBitmap.setPixel(((body.getWidth() - head.getWidth()) / 2) + x, y + 5, head.getPixel(x, y));
				}
			}
		}
		head.recycle();
		return newBitmap;
	}
	
	/**
	 * Same enlargement and five-row overlap as putBodyAndHeadAlexTogether, used for the standard
	 * layout in renderBodyLarge.
	 */
	public static Bitmap putBodyAndHeadTogether(Bitmap head, Bitmap body) {
		head = Bitmap.createScaledBitmap(head, (int) (head.getWidth() * 1.125), (int) (head.getHeight() * 1.125), false);
		Bitmap newBitmap = Bitmap.createBitmap(body.getWidth(), (head.getHeight() + body.getHeight()), Config.ARGB_8888);
		for(int x = 0; x < body.getWidth(); x++) {
			for(int y = 0; y < body.getHeight(); y++) {
				if(body.getPixel(x, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(x, head.getHeight() + y, body.getPixel(x, y));
				}
			}
		}
		for(int x = 0; x < head.getWidth(); x++) {
			for(int y = 0; y < head.getHeight(); y++) {
				if(head.getPixel(x, y) != Color.TRANSPARENT) {
					newBitmap.setPixel(((body.getWidth() - head.getWidth()) / 2) + x, y + 5, head.getPixel(x, y));
				}
			}
		}
		head.recycle();
		return newBitmap;
	}
	
	/**
	 * Chooses the layout by testing one pixel at fixed coordinates of the raw texture: any
	 * non-zero value selects the standard layout, exact zero the Alex layout. The texture must be
	 * at least 55 wide and 23 tall, or getPixel throws.
	 */
	public static boolean isSteveSkin(Bitmap fullBody)
	{
		return fullBody.getPixel(54, 22) != Color.TRANSPARENT;
	}
	
	/**
	 * Small full-figure render: picks the layout, assembles the body with overlays, builds a head
	 * with its hat layer, and stacks them at texture scale.
	 */
	public static Bitmap renderBody(Bitmap fullBody)
	{
		Bitmap renderImage;
		if(isSteveSkin(fullBody))
		{
			Bitmap body = getBodyOfSkin(fullBody);
			// renderHeadSmall's result is recycled inside the stacking helper; the body is
			// recycled here once the stacked copy exists.
			renderImage = putBodyAndHeadTogetherSmall(renderHeadSmall(fullBody), body);
			body.recycle();
		}
		else
		{
			Bitmap body = getBodyOfAlexSkin(fullBody);
			renderImage = putBodyAndHeadAlexTogetherSmall(renderHeadSmall(fullBody), body);
			body.recycle();
		}
		return renderImage;
	}
	
	/**
	 * Large full-figure render: the assembled body is enlarged nine times with filtering off, and
	 * a 72-pixel head from renderHead is stacked on it with the enlarged head and overlap rules.
	 */
	public static Bitmap renderBodyLarge(Bitmap fullBody)
	{
		Bitmap renderImage;
		if(isSteveSkin(fullBody))
		{
			Bitmap body = getBodyOfSkin(fullBody);
			// A 16-wide body becomes 144 wide, and the 72-pixel head grows to 81 in the helper, so
			// the head centring offset is (144 - 81) / 2 = 31.
			Bitmap body2 = Bitmap.createScaledBitmap(body, body.getWidth() * 9, body.getHeight() * 9, false);
			renderImage = putBodyAndHeadTogether(renderHead(fullBody), body2);
			body.recycle();
			body2.recycle();
		}
		else
		{
			Bitmap body = getBodyOfAlexSkin(fullBody);
			Bitmap body2 = Bitmap.createScaledBitmap(body, body.getWidth() * 9, body.getHeight() * 9, false);
			renderImage = putBodyAndHeadAlexTogether(renderHead(fullBody), body2);
			body.recycle();
			body2.recycle();
		}
		return renderImage;
	}
	
	/**
	 * Merges the hat into the head crop at texture size. The loop runs over the hat's size and
	 * writes into head at the same coordinates, so the hat must be no larger than the head.
	 */
	public static Bitmap renderHeadSmall(Bitmap fullBody) {
		Bitmap head = getHeadOfSkin(fullBody);
		Bitmap hat = getHatOfSkin(fullBody);
		for(int x = 0; x < hat.getWidth(); x++) {
			for(int y = 0; y < hat.getHeight(); y++) {
				int color = hat.getPixel(x, y);
				if(color != Color.TRANSPARENT) {
					// Only non-transparent hat pixels replace head pixels, so the face shows
					// through wherever the hat is empty.
					head.setPixel(x, y, color);
				}
			}
		}
		return head;
	}
	
	/**
	 * Builds a 72 by 72 head: the head is scaled to 64 and inset 4 pixels on each side, and the
	 * hat is scaled to the full 72 and drawn over it, so the hat layer extends past the face on
	 * every edge.
	 */
	public static Bitmap renderHead(Bitmap fullBody) {
		Bitmap head = Bitmap.createScaledBitmap(getHeadOfSkin(fullBody), 64, 64, false);
		Bitmap hat = Bitmap.createScaledBitmap(getHatOfSkin(fullBody), 72, 72, false);
		// 72 minus 64 leaves 8 spare pixels, split 4 and 4, which is where the +4 offsets below
		// come from.
		Bitmap fullHead = Bitmap.createBitmap(72, 72, Config.ARGB_8888);
		for(int x = 0; x < head.getWidth(); x++) {
			for(int y = 0; y < head.getHeight(); y++) {
				int color = head.getPixel(x, y);
				// Head pixels are copied unconditionally, so any transparency in the head crop is
				// carried into the inset area.
				fullHead.setPixel(x + 4, y + 4, color);
			}
		}
		for(int x = 0; x < hat.getWidth(); x++) {
			for(int y = 0; y < hat.getHeight(); y++) {
				int color = hat.getPixel(x, y);
				// The hat pass comes second and skips transparent pixels, so the hat covers the
				// head and the 4-pixel ring only where it is drawn.
				if(color != Color.TRANSPARENT) {
					fullHead.setPixel(x, y, color);
				}
			}
		}
		return fullHead;
	}
}
