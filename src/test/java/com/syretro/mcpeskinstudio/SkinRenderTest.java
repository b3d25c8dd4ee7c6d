package com.syretro.mcpeskinstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SkinRender rules the screens rest on: the skin type, the 64x32 to 64x64 conversion and the
 * front render of the grid previews.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinRenderTest {
    /**
     * One colour per part, so a face copied to the wrong place shows which part it came from.
     */
    private static final int BASE = 0xFF808080, HEAD = 0xFF0000FF, BODY = 0xFF00FF00,
            LEFT_ARM = 0xFFFF0000, RIGHT_ARM = 0xFFFFFF00, LEFT_LEG = 0xFF00FFFF,
            RIGHT_LEG = 0xFFFF00FF;

    private static void fill(Bitmap skin, BodyPart.Face face, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        // Right and bottom are exclusive, so the rectangle covers exactly width by height pixels.
        new Canvas(skin).drawRect(face.getStartX(), face.getStartY(),
                face.getStartX() + face.getWidth(), face.getStartY() + face.getHeight(), paint);
    }

    @Test
    public void steveIsClassicAndAlexIsSlim() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertTrue(SkinRender.isSteveSkin(BitmapFactory.decodeResource(res, R.raw.mhf_steve)));
        assertFalse(SkinRender.isSteveSkin(BitmapFactory.decodeResource(res, R.raw.mhf_alex)));
    }

    @Test
    public void convertingA64x32SkinCopiesItAndMirrorsTheLeftArmAndLegIntoTheRightOnes() {
        Bitmap old = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        old.eraseColor(BASE);
        // the first column of the left arm and left leg fronts
        for (int y = 20; y < 32; y++) {
            old.setPixel(44, y, LEFT_ARM);
            old.setPixel(4, y, LEFT_LEG);
        }

        Bitmap skin = SkinRender.convertSkin(old);

        assertEquals(64, skin.getWidth());
        assertEquals(64, skin.getHeight());
        assertEquals(BASE, skin.getPixel(0, 0));
        assertEquals(LEFT_ARM, skin.getPixel(44, 25));
        assertEquals(Color.TRANSPARENT, skin.getPixel(2, 40)); // left leg overlay: nothing to copy
        // right arm front (36, 52) and right leg front (20, 52): the column lands on the far side
        assertEquals(LEFT_ARM, skin.getPixel(39, 56));
        // Column 36 comes from the left arm front's last column, which stayed BASE.
        assertEquals(BASE, skin.getPixel(36, 56));
        // Likewise column 4 of the left leg lands on 23; row 63 is the copy of row 31.
        assertEquals(LEFT_LEG, skin.getPixel(23, 63));
        assertEquals(BASE, skin.getPixel(20, 63));
        // the other faces are filled too: right arm top and right leg back
        assertEquals(BASE, skin.getPixel(37, 49));
        assertEquals(BASE, skin.getPixel(29, 55));
    }

    /** A transparent skin with each front in its own colour; slim when (54, 22) stays clear. */
    private static Bitmap skin(boolean slim) {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        fill(skin, BodyPart.HeadSkin.FRONT, HEAD);
        fill(skin, BodyPart.BodySkin.FRONT, BODY);
        fill(skin, slim ? BodyPart.AlexLeftArmSkin.FRONT : BodyPart.LeftArmSkin.FRONT, LEFT_ARM);
        fill(skin, slim ? BodyPart.AlexRightArmSkin.FRONT : BodyPart.RightArmSkin.FRONT, RIGHT_ARM);
        fill(skin, BodyPart.LeftLegSkin.FRONT, LEFT_LEG);
        fill(skin, BodyPart.RightLegSkin.FRONT, RIGHT_LEG);
        if (!slim) {
            skin.setPixel(54, 22, BASE);
        }
        return skin;
    }

    /** Checks the 16x32 front view: head on top, arms beside the body, legs under it. */
    private static void assertFront(Bitmap render, int leftArmX, int rightArmX, int armWidth) {
        assertEquals(16, render.getWidth());
        assertEquals(32, render.getHeight());
        assertEquals(HEAD, render.getPixel(4, 0));
        assertEquals(HEAD, render.getPixel(11, 7));
        assertEquals(Color.TRANSPARENT, render.getPixel(3, 0));
        assertEquals(Color.TRANSPARENT, render.getPixel(12, 7));
        assertEquals(LEFT_ARM, render.getPixel(leftArmX, 8));
        assertEquals(LEFT_ARM, render.getPixel(leftArmX + armWidth - 1, 19));
        assertEquals(BODY, render.getPixel(4, 8));
        assertEquals(BODY, render.getPixel(11, 19));
        assertEquals(RIGHT_ARM, render.getPixel(rightArmX, 8));
        assertEquals(RIGHT_ARM, render.getPixel(rightArmX + armWidth - 1, 19));
        assertEquals(LEFT_LEG, render.getPixel(4, 20));
        assertEquals(LEFT_LEG, render.getPixel(7, 31));
        assertEquals(RIGHT_LEG, render.getPixel(8, 20));
        assertEquals(RIGHT_LEG, render.getPixel(11, 31));
        assertEquals(Color.TRANSPARENT, render.getPixel(0, 20));
    }

    @Test
    public void renderBodyPutsTheClassicArmsBesideTheBody() {
        assertFront(SkinRender.renderBody(skin(false)), 0, 12, 4);
    }

    @Test
    public void renderBodyCentresTheSlimArmsBesideTheBody() {
        Bitmap render = SkinRender.renderBody(skin(true));
        // Slim arms are 3 wide: left at x 1 to 3, right at 12 to 14, so columns 0 and 15 stay
        // clear.
        assertFront(render, 1, 12, 3);
        assertEquals(Color.TRANSPARENT, render.getPixel(0, 8));
        assertEquals(Color.TRANSPARENT, render.getPixel(15, 8));
    }
}
