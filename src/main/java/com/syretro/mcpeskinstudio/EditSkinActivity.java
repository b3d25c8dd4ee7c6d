/*
 * Edits a skin bitmap one face at a time and shows the result on a 3D model. The face's rectangle
 * is cropped out of the full skin into a pixel grid. Each change the grid reports is copied back
 * into the skin at that face's offset, and the whole skin is uploaded to the renderer again.
 * Chains of dialogs let the user pick a layer, a body part and a side, and each chain ends in
 * setEditingBodyPart, which loads the face, turns the model toward it and hides parts. The grid is
 * first built from onCreateOptionsMenu, and a configuration change rebuilds the layout and
 * renderer from the fields. Back or home passes the edited skin and its ID to ViewSkinActivity.
 */
package com.syretro.mcpeskinstudio;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import minecraftskinrender.MinecraftSkinRenderer;
import minecraftskinrender.SkinGLSurfaceView;

public class EditSkinActivity extends AppCompatActivity {
    /**
     * Preview renderer. Every grid edit ends with updateTexture on it using the whole skin, and
     * setEditingBodyPart turns its mCharacter and hides parts of it. onConfigurationChanged
     * replaces it with a new instance tied to the new surface view.
     */
    private MinecraftSkinRenderer mRenderer;
    private SkinGLSurfaceView mGLSurfaceView;
    /**
     * The full skin that every face edit is written into pixel by pixel; onBackPressed sends it
     * on. The listeners reassign it if they ever find it immutable, so always read the field
     * instead of holding an earlier reference.
     */
    Bitmap skin;
    /**
     * False until setupPixelGridView has built the grid. onCreateOptionsMenu builds the grid only
     * while this is false, and onConfigurationChanged clears it so the grid in the newly inflated
     * layout gets built again.
     */
    boolean hasUpdated=false;
    Bitmap colorWheelBitmap;
    private Tool tool;
    /**
     * Offset source for the listener installed by setupPixelGridView. setEditingBodyPart sets it
     * from bodyPart.getBodyPartSection(side).
     */
    BodyPartSection bodyPartSection;
    Bitmap steveBitmap;
    PixelGridView pixelGridView;
    /**
     * Current drawing color, black from onCreate. It is kept here so that a rebuilt grid and the
     * tinted fab can be given the same color again.
     */
    int color;
    /**
     * Together with the next two fields, this records the face last loaded: part, section and side
     * index. They are passed back to setEditingBodyPart after a configuration change. onCreate
     * sets the body front, and the side stays at the int default 0, which setEditingBodyPart
     * treats as front.
     */
    private BodyPart bodyPartEditing;
    private BodyPartSection bodyPartSectionEditing;
    private int bodyPartEditingI;
    /**
     * True from a configuration change until onCreateOptionsMenu has restored the remembered face
     * once, after it has rebuilt the grid.
     */
    private boolean justReset=false;
    /**
     * Read from the SKIN_ID extra and returned unchanged with the skin when leaving.
     */
    private int skinID;

    /**
     * Rebuilds the screen for the new configuration using only the fields: skin, color, tool and
     * the remembered face. The face is loaded up to three times: immediately, about 20 ms later,
     * and once more from onCreateOptionsMenu if the menu is created afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        hasUpdated=false;
        // Set before the rebuild so that a following onCreateOptionsMenu first runs
        // setupPixelGridView (hasUpdated is false) and then reloads the remembered face. Without
        // the reload, the grid would be left on the body front.
        justReset=true;
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again creates new views, so the surface view and the grid are
        // looked up again below instead of reusing the old references.
        setContentView(R.layout.activity_edit_skin);
        hasUpdated=false;
        mGLSurfaceView = findViewById(R.id.skinGlSurfaceView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The second argument is true when SkinRender.isSteveSkin reports that the skin is not in
        // the Steve layout. skin is still the edited, mutable bitmap, so the new texture shows all
        // edits made so far.
        mRenderer=new MinecraftSkinRenderer(this, !SkinRender.isSteveSkin(skin));
        mGLSurfaceView.setRenderer(mRenderer,
                displayMetrics.density);
        mGLSurfaceView.setZOrderOnTop(true);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mRenderer.updateTexture(skin);
        // Same start pose as onCreate, with yaw 30 and not running. The setEditingBodyPart call
        // below overrides the rotation with the one for the remembered face.
        mRenderer.mCharacter.setYRotation(30);
        mRenderer.mCharacter.SetRunning(false);
        pixelGridView = findViewById(R.id.editSkin);
        // The grid in the new layout gets its context before setColor and setTool, which forward
        // the stored color and tool to it and highlight the matching tool button.
        pixelGridView.setContext(this);
        setColor(color);
        setTool(tool);
        // Loads the remembered face. If no face was ever picked, this is BODY's section 0 with
        // side 0, so the model faces front.
        setEditingBodyPart(bodyPartEditing, bodyPartSectionEditing, bodyPartEditingI);

        // A Handler made with no arguments is bound to the current thread's looper, so the repeat
        // load runs on the UI thread about 20 ms later, with the field values current at that
        // time.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setEditingBodyPart(bodyPartEditing, bodyPartSectionEditing, bodyPartEditingI);
            }
        },20);

        hasUpdated=false;
        // The action bar background is a raw image scaled to the bar's height while keeping its
        // aspect ratio. The width uses integer math: for example, a 33×16 image and a 56 px bar
        // give 33*56/16 = 1848/16, which truncates to 115. The false argument turns off filtering
        // so pixel edges stay hard.
        InputStream stream = getResources().openRawResource(R.raw.action_bar);
        Bitmap srcBitmap = BitmapFactory.decodeStream(stream);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(srcBitmap, srcBitmap.getWidth() * getActionBarHeight() / srcBitmap.getHeight(), getActionBarHeight(), false);
        // Once the scaled copy is made the source bitmap is no longer needed, so it is recycled,
        // unless the scaling returned the source itself.
        if (resizedBitmap != srcBitmap) {
            srcBitmap.recycle();
        }
        BitmapDrawable drawable = new BitmapDrawable(resizedBitmap);
        // The scaled strip repeats across the bar's width and is clamped vertically; antialiasing
        // is also turned off below.
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        drawable.setTileModeY(Shader.TileMode.CLAMP);
        // The bitmap is already decoded by this point, so a failure to close the stream is ignored
        // and does not affect the background.
        try {
            stream.close();
        } catch(IOException e) {
        }
        drawable.setAntiAlias(false);
        getSupportActionBar().setBackgroundDrawable(drawable);
    }
    /**
     * If the bar has been laid out, its measured height is returned. Before layout getHeight gives
     * 0, so the theme's actionBarSize is resolved and converted to pixels with the display
     * metrics; for example, 56dp at density 2 gives 112. If the attribute cannot be resolved, 0 is
     * returned, and createScaledBitmap rejects a zero size with an IllegalArgumentException.
     */
    private int getActionBarHeight() {
        // Action bar height
        int actionBarHeight = getSupportActionBar().getHeight();
        if (actionBarHeight != 0)
            return actionBarHeight;
        final TypedValue typedValue = new TypedValue();
        // Calculate ActionBar height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, typedValue, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        typedValue.data, getResources().getDisplayMetrics());
        } else {
            if (getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, typedValue, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        typedValue.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
    /**
     * Instead of just popping this screen, it starts ViewSkinActivity with the edited skin as the
     * CUSTOM_SKIN extra (a Parcelable Bitmap) and the ID as CUSTOM_SKIN_ID, adds the new-task
     * flag, and finishes this activity. The home button in onOptionsItemSelected takes the same
     * path.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ViewSkinActivity.class);
        intent.putExtra("CUSTOM_SKIN", skin);
        intent.putExtra("CUSTOM_SKIN_ID", skinID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    /**
     * Renders the vector drawable into a new ARGB_8888 bitmap sized from the drawable's reported
     * dimensions, stretching the drawable's bounds to fill the canvas. VectorDrawable exists from
     * API 21, hence the Lollipop target.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }
    /**
     * Tints the floating action button with the given color, using a color state list that has a
     * single entry. When Java assertions are off, the assert does nothing, so a missing fab shows
     * up as a NullPointerException on the next line.
     */
    public void setPalleteColor(int color) {
        FloatingActionButton fab = findViewById(R.id.fab);
        assert fab != null;
        fab.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}));
    }

    /**
     * Returns a mutable copy of bmp and leaves the input unchanged. A white rectangle is drawn
     * first, covering the given region grown by borderSize on every side, and then the original is
     * drawn over it at the origin. White therefore remains only where bmp's pixels are transparent
     * or translucent. For example, borderSize 1, start (8,8) and size 8×8 give a rectangle from
     * (7,7) to (17,17).
     */
    public Bitmap addWhiteBorder(Bitmap bmp, int borderSize, int startWidth, int startHeight, int drawWidth, int drawHeight) {
        Bitmap bmpWithBorder = bmp.copy(bmp.getConfig(), true);
        Canvas canvas = new Canvas(bmpWithBorder);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(startWidth - borderSize, startHeight - borderSize, drawWidth + borderSize + startWidth, drawHeight + startHeight + borderSize, paint);
        canvas.drawBitmap(bmp, 0, 0, null);
        return bmpWithBorder;
    }
    /**
     * A fresh start. It needs the extras SKIN (a Bitmap) and SKIN_ID (an int). If they are
     * missing, the cast or unboxing throws. The default is a black pencil on the body front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasUpdated=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_skin);
        // Defaults are stored before any grid exists. setupPixelGridView reads these fields later
        // and pushes them to the grid.
        color= Color.BLACK;
        tool=Tool.PENCIL;
        mGLSurfaceView = findViewById(R.id.skinGlSurfaceView);
        FloatingActionButton fab = findViewById(R.id.fab);
        // Tapping the fab opens the same color dialog as pickColor, with no view argument.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickColor(null);
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Bundle extras = getIntent().getExtras();
        skin = (Bitmap) extras.get("SKIN");
        skinID= (int) extras.get("SKIN_ID");
        // The renderer variant is chosen from the skin as it arrived, before it is made mutable.
        mRenderer=new MinecraftSkinRenderer(this, !SkinRender.isSteveSkin(skin));
        mGLSurfaceView.setRenderer(mRenderer,
                displayMetrics.density);
        mGLSurfaceView.setZOrderOnTop(true);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // setPixel in the grid listeners needs a mutable bitmap, so the working copy is converted
        // here, and the texture is uploaded from that copy.
        skin=SkinRender.convertToMutable(skin);
        mRenderer.updateTexture(skin);
        // Yaw 30 is kept until the first face is chosen, because setupPixelGridView does not
        // rotate the model.
        mRenderer.mCharacter.setYRotation(30);
        mRenderer.mCharacter.SetRunning(false);
        // The remembered face starts as the body front, matching what setupPixelGridView loads.
        // bodyPartEditingI stays 0.
        bodyPartSectionEditing = BodyPart.BODY.getBodyPartSection(0);
        bodyPartEditing = BodyPart.BODY;
        colorWheelBitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.ic_pallete);
        hasUpdated=false;
        setTitle("Edit Skin");
        // Builds the same tiled action bar background as onConfigurationChanged, using the same
        // scaling arithmetic.
        InputStream stream = getResources().openRawResource(R.raw.action_bar);
        Bitmap srcBitmap = BitmapFactory.decodeStream(stream);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(srcBitmap, srcBitmap.getWidth() * getActionBarHeight() / srcBitmap.getHeight(), getActionBarHeight(), false);
        if (resizedBitmap != srcBitmap) {
            srcBitmap.recycle();
        }
        BitmapDrawable drawable = new BitmapDrawable(resizedBitmap);
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        drawable.setTileModeY(Shader.TileMode.CLAMP);
        try {
            stream.close();
        } catch(IOException e) {
        }
        drawable.setAntiAlias(false);
        getSupportActionBar().setBackgroundDrawable(drawable);
    }
    /**
     * Stores the color and tints the fab right away. The grid is updated only if it has been
     * assigned, which in onCreate happens only later through onCreateOptionsMenu.
     */
    public void setColor(int color) {
        this.color=color;
        setPalleteColor(color);
        if(pixelGridView!=null) {
            pixelGridView.setColor(color);
        }
    }
    /**
     * Stores the tool and forwards it to the grid if there is one. For each of the three known
     * tools, its button gets the colorAccentLight background and the other two have their
     * background cleared with resource 0. Any other tool value changes only the field and the
     * grid, and leaves the button highlights as they were.
     */
    public void setTool(Tool tool) {
        this.tool=tool;
        if(pixelGridView!=null) {
            pixelGridView.setTool(tool);
        }
        if(tool==Tool.PENCIL) {
            ImageButton pencil = findViewById(R.id.buttonDraw);
            ImageButton eraser = findViewById(R.id.buttonErase);
            ImageButton colorPicker = findViewById(R.id.buttonPickColor);
            pencil.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            colorPicker.setBackgroundResource(0);
            eraser.setBackgroundResource(0);
        }
        if(tool==Tool.ERASER) {
            ImageButton pencil = findViewById(R.id.buttonDraw);
            ImageButton eraser = findViewById(R.id.buttonErase);
            ImageButton colorPicker = findViewById(R.id.buttonPickColor);
            colorPicker.setBackgroundResource(0);
            eraser.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            pencil.setBackgroundResource(0);
        }
        if(tool==Tool.COLOR_PICKER) {
            ImageButton pencil = findViewById(R.id.buttonDraw);
            ImageButton eraser = findViewById(R.id.buttonErase);
            ImageButton colorPicker = findViewById(R.id.buttonPickColor);
            colorPicker.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            eraser.setBackgroundResource(0);
            pencil.setBackgroundResource(0);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_skin, menu);
        // The guard stops later menu creations from resetting the grid to the body front. After a
        // configuration change hasUpdated is false, so the grid is built again here first.
        if(hasUpdated==false) {

            setupPixelGridView();
        }
        // This must come after setupPixelGridView, because that call has just loaded the body
        // front. The remembered face is then loaded over it once, and the flag is cleared.
        if(justReset) {
            setEditingBodyPart(bodyPartEditing, bodyPartSectionEditing, bodyPartEditingI);
            justReset=false;
        }
        return true;
    }
    /**
     * Builds the grid the first time. It starts on the body front, and its listener writes through
     * the field bodyPartSection. The color and tool are those in the fields, black pencil at first.
     */
    public void setupPixelGridView() {
        // The full Steve image from the raw resources is decoded into steveBitmap, and the stream
        // is closed with close errors ignored.
        InputStream stream = getResources().openRawResource(R.raw.mhf_stevefull);
        steveBitmap= BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch(IOException e) {
        }
        // Copies the body front rectangle out of the skin. createBitmap throws
        // IllegalArgumentException if the rectangle lies outside the skin.
        Bitmap bodyFront = Bitmap.createBitmap(skin, BodyPart.BodySkin.FRONT.getStartX(),
                BodyPart.BodySkin.FRONT.getStartY(), BodyPart.BodySkin.FRONT.getWidth(), BodyPart.BodySkin.FRONT.getHeight());
        bodyPartSection = BodyPart.BODY.getBodyPartSection(0);
        pixelGridView = findViewById(R.id.editSkin);
        pixelGridView.setContext(this);
        pixelGridView.setup(bodyFront, new PixelGridUpdateListener() {
            @Override
            public void skinUpdated(Bitmap newSkin) {
                // Copies every grid pixel to the skin, offset by the current bodyPartSection. For
                // example, if the section starts at (20,20), grid pixel (7,3) lands on skin pixel
                // (27,23). The whole skin is then uploaded to the renderer once per update, not
                // once per pixel.
                for(int i=0; i<newSkin.getWidth(); i++) {
                    for(int j=0; j<newSkin.getHeight(); j++) {
                        // The check runs for every pixel, but only the first pass can convert,
                        // because after that the field holds a mutable bitmap.
                        if(skin.isMutable()==false) {
                            skin=SkinRender.convertToMutable(skin);
                        }
                        skin.setPixel(bodyPartSection.getStartX()+i, bodyPartSection.getStartY()+j, newSkin.getPixel(i, j));
                    }
                }
                mRenderer.updateTexture(skin);
            }
        });
        // Pushes the stored color and tool to the new grid; setTool also restores the button
        // highlight.
        setColor(color);
        hasUpdated=true;
        setTool(tool);
    }
    /**
     * Loads one face of a part into the grid and points the preview at it. The crop comes from
     * bodySkin, and side chooses the pose: 0 is yaw 0, 1 is yaw 90, 2 is yaw 180, 3 is yaw 270, 4
     * is pitch 60, and any other value is pitch -60. The face dialogs use 4 for the top image and
     * 5 for the bottom image. If bodySkin's rectangle falls outside the skin, createBitmap throws
     * before anything changes.
     */
    public void setEditingBodyPart(BodyPart bodyPart, final BodyPartSection bodySkin, int side) {
        Bitmap bodyPartEditingBitmap = Bitmap.createBitmap(skin, bodySkin.getStartX(),
                bodySkin.getStartY(), bodySkin.getWidth(), bodySkin.getHeight());
        // The listener captures bodySkin itself rather than the field, so each listener writes
        // back exactly to the rectangle it was cropped from, using the same start-plus-index
        // arithmetic as setupPixelGridView.
        pixelGridView.setup(bodyPartEditingBitmap, new PixelGridUpdateListener() {
            @Override
            public void skinUpdated(Bitmap newSkin) {
                for(int i=0; i<newSkin.getWidth(); i++) {
                    for(int j=0; j<newSkin.getHeight(); j++) {
                        if(skin.isMutable()==false) {
                            skin=SkinRender.convertToMutable(skin);
                        }
                        skin.setPixel(bodySkin.getStartX()+i, bodySkin.getStartY()+j, newSkin.getPixel(i, j));
                    }
                }
                mRenderer.updateTexture(skin);
            }
        });
        // Visibility is reset first so that parts hidden for the previous face do not stay hidden;
        // each branch below then hides only what it needs.
        mRenderer.mCharacter.showAllBodyParts();

        if(side==0) {
            mRenderer.mCharacter.setYRotation(0);
            mRenderer.mCharacter.setXRotation(0);
        } else if(side==1) {
            mRenderer.mCharacter.setYRotation(90);
            mRenderer.mCharacter.setXRotation(0);
            // At side 1, only three groups hide anything: body or jacket, left arm or sleeve, and
            // left leg or its overlay. Every other part keeps the full model visible.
            if(bodyPart==BodyPart.BODY||bodyPart==BodyPart.JACKET) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_ARM);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_SLEEVE);
            }
            if(bodyPart==BodyPart.LEFT_ARM||bodyPart==BodyPart.LEFT_SLEEVE) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_ARM);
                mRenderer.mCharacter.hideBodyPart(BodyPart.BODY);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_SLEEVE);
                mRenderer.mCharacter.hideBodyPart(BodyPart.JACKET);
            }
            if(bodyPart==BodyPart.LEFT_LEG||bodyPart==BodyPart.LEFT_LEG_OVERLAY) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG_OVERLAY);
            }
        } else if(side==2) {
            mRenderer.mCharacter.setYRotation(180);
            mRenderer.mCharacter.setXRotation(0);
        } else if(side==3) {
            mRenderer.mCharacter.setYRotation(270);
            mRenderer.mCharacter.setXRotation(0);
            // Mirror of side 1 for yaw 270, with left and right swapped: body or jacket, right arm
            // or sleeve, and right leg or its overlay.
            if(bodyPart==BodyPart.BODY||bodyPart==BodyPart.JACKET) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_ARM);
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_SLEEVE);
            }
            if(bodyPart==BodyPart.RIGHT_ARM||bodyPart==BodyPart.RIGHT_SLEEVE) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_ARM);
                mRenderer.mCharacter.hideBodyPart(BodyPart.BODY);
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_SLEEVE);
                mRenderer.mCharacter.hideBodyPart(BodyPart.JACKET);
            }
            if(bodyPart==BodyPart.RIGHT_LEG||bodyPart==BodyPart.RIGHT_LEG_OVERLAY) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG);
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG_OVERLAY);
            }
        } else if(side==4) {
            mRenderer.mCharacter.setYRotation(0);
            mRenderer.mCharacter.setXRotation(60);
            // At pitch 60, editing a leg or leg overlay hides the torso, head and both arms
            // together with their overlay layers. Body or jacket hides only the head and hat, and
            // any other part hides nothing.
            if(bodyPart==BodyPart.RIGHT_LEG||bodyPart==BodyPart.RIGHT_LEG_OVERLAY||bodyPart==BodyPart.LEFT_LEG||bodyPart==BodyPart.LEFT_LEG_OVERLAY) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.BODY);
                mRenderer.mCharacter.hideBodyPart(BodyPart.JACKET);
                mRenderer.mCharacter.hideBodyPart(BodyPart.HEAD);
                mRenderer.mCharacter.hideBodyPart(BodyPart.HAT);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_ARM);
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_ARM);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_SLEEVE);
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_SLEEVE);
            }
            if(bodyPart==BodyPart.BODY||bodyPart==BodyPart.JACKET) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.HEAD);
                mRenderer.mCharacter.hideBodyPart(BodyPart.HAT);
            }
        } else {
            // This branch handles side 5 and also any side value outside 0 to 5. Body or jacket
            // hides both legs and their overlays, and head or hat hides the body, jacket and legs.
            mRenderer.mCharacter.setYRotation(0);
            mRenderer.mCharacter.setXRotation(-60);
            if(bodyPart==BodyPart.BODY||bodyPart==BodyPart.JACKET) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG);
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG_OVERLAY);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG_OVERLAY);
            }
            if(bodyPart==BodyPart.HEAD||bodyPart==BodyPart.HAT) {
                mRenderer.mCharacter.hideBodyPart(BodyPart.BODY);
                mRenderer.mCharacter.hideBodyPart(BodyPart.JACKET);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG);
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG);
                mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG_OVERLAY);
                mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG_OVERLAY);
            }
        }
        // Updates the offset used by the listener from setupPixelGridView, taken from the part's
        // own section list at this side.
        bodyPartSection=bodyPart.getBodyPartSection(side);
        // Kept so a rotation loads this face again, whichever dialog chose it.
        bodyPartEditing = bodyPart;
        bodyPartSectionEditing = bodySkin;
        bodyPartEditingI = side;
    }
    /**
     * The list shows one entry per HeadSkin constant, by display name. The tapped position serves
     * as both the section index and the side number, so HeadSkin's order has to follow the side
     * numbering used by setEditingBodyPart.
     */
    public void openBodyDialogue(final BodyPart bodyPart) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.choose_body_part_dialogue);
        dialog.setTitle("Choose Body Part");
        ListView listView = dialog.findViewById(R.id.listView);
        List<String> values = new ArrayList<>();
        for(BodyPart.HeadSkin bPart:BodyPart.HeadSkin.values()) {
            values.add(bPart.getDisplayName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1,
                android.R.id.text1, values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // For Steve-layout skins the part's own section is used. Otherwise LEFT_ARM,
                // RIGHT_ARM, LEFT_SLEEVE and RIGHT_SLEEVE take the entry at the same position from
                // the matching Alex enum, so those enums must use the same side order. Every other
                // part keeps its own section.
                if (SkinRender.isSteveSkin(skin)) {
                    final BodyPartSection bodySkin = bodyPart.getBodyPartSection(position);
                    setEditingBodyPart(bodyPart, bodySkin, position);
                } else {
                    BodyPartSection bodySkin = bodyPart.getBodyPartSection(position);
                    if (bodyPart == BodyPart.LEFT_ARM) {
                        bodySkin = BodyPart.AlexLeftArmSkin.values()[position].getBodyPartSection();
                    }
                    if (bodyPart == BodyPart.RIGHT_ARM) {
                        bodySkin = BodyPart.AlexRightArmSkin.values()[position].getBodyPartSection();
                    }
                    if (bodyPart == BodyPart.LEFT_SLEEVE) {
                        bodySkin = BodyPart.AlexLeftSleeveSkin.values()[position].getBodyPartSection();
                    }
                    if (bodyPart == BodyPart.RIGHT_SLEEVE) {
                        bodySkin = BodyPart.AlexRightSleeveSkin.values()[position].getBodyPartSection();
                    }
                    setEditingBodyPart(bodyPart, bodySkin, position);
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Shows the six faces of one part, cropped from the skin at the moment the dialog opens. They
     * are snapshots, and edits made later do not refresh them. Section indices are 4 for top, 1
     * for right, 0 for front, 3 for left, 2 for back and 5 for bottom, and each click passes the
     * same number as the side.
     */
    public void openBodyPartDialogue(final BodyPart bodyPart) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.choose_body_part_side_dialog);
        dialog.setTitle("Choose Body Part");

        ImageView top = dialog.findViewById(R.id.imageViewTop);
        ImageView right = dialog.findViewById(R.id.imageViewRight);
        ImageView front = dialog.findViewById(R.id.imageViewFront);
        ImageView left = dialog.findViewById(R.id.imageViewLeft);
        ImageView back = dialog.findViewById(R.id.imageViewBack);
        ImageView bottom = dialog.findViewById(R.id.imageViewBottom);

        Bitmap topBitmap = Bitmap.createBitmap(skin, bodyPart.getBodyPartSection(4).getStartX(),
                bodyPart.getBodyPartSection(4).getStartY(), bodyPart.getBodyPartSection(4).getWidth(),
                bodyPart.getBodyPartSection(4).getHeight());
        Bitmap rightBitmap = Bitmap.createBitmap(skin, bodyPart.getBodyPartSection(1).getStartX(),
                bodyPart.getBodyPartSection(1).getStartY(), bodyPart.getBodyPartSection(1).getWidth(),
                bodyPart.getBodyPartSection(1).getHeight());
        Bitmap frontBitmap = Bitmap.createBitmap(skin, bodyPart.getBodyPartSection(0).getStartX(),
                bodyPart.getBodyPartSection(0).getStartY(), bodyPart.getBodyPartSection(0).getWidth(),
                bodyPart.getBodyPartSection(0).getHeight());
        Bitmap leftBitmap = Bitmap.createBitmap(skin, bodyPart.getBodyPartSection(3).getStartX(),
                bodyPart.getBodyPartSection(3).getStartY(), bodyPart.getBodyPartSection(3).getWidth(),
                bodyPart.getBodyPartSection(3).getHeight());
        Bitmap backBitmap = Bitmap.createBitmap(skin, bodyPart.getBodyPartSection(2).getStartX(),
                bodyPart.getBodyPartSection(2).getStartY(), bodyPart.getBodyPartSection(2).getWidth(),
                bodyPart.getBodyPartSection(2).getHeight());
        Bitmap bottomBitmap = Bitmap.createBitmap(skin, bodyPart.getBodyPartSection(5).getStartX(),
                bodyPart.getBodyPartSection(5).getStartY(), bodyPart.getBodyPartSection(5).getWidth(),
                bodyPart.getBodyPartSection(5).getHeight());

        // Filtering, dithering and antialiasing are all turned off so that the small crops, scaled
        // up in the image views, keep hard pixel edges instead of blurring.
        BitmapDrawable drawable = new BitmapDrawable(topBitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        drawable.setFilterBitmap(false);
        top.setImageDrawable(drawable);
        drawable = new BitmapDrawable(rightBitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        drawable.setFilterBitmap(false);
        right.setImageDrawable(drawable);
        drawable = new BitmapDrawable(frontBitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        drawable.setFilterBitmap(false);
        front.setImageDrawable(drawable);
        drawable = new BitmapDrawable(leftBitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        drawable.setFilterBitmap(false);
        left.setImageDrawable(drawable);
        drawable = new BitmapDrawable(backBitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        drawable.setFilterBitmap(false);
        back.setImageDrawable(drawable);
        drawable = new BitmapDrawable(bottomBitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        drawable.setFilterBitmap(false);
        bottom.setImageDrawable(drawable);


        // Each handler loads its face and then dismisses the dialog. The same index is used for
        // the section and the side, so the crop and the model pose always match.
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingBodyPart(bodyPart, bodyPart.getBodyPartSection(4), 4);
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingBodyPart(bodyPart, bodyPart.getBodyPartSection(1), 1);
                dialog.dismiss();
            }
        });
        front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingBodyPart(bodyPart, bodyPart.getBodyPartSection(0), 0);
                dialog.dismiss();
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingBodyPart(bodyPart, bodyPart.getBodyPartSection(3), 3);
                dialog.dismiss();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingBodyPart(bodyPart, bodyPart.getBodyPartSection(2), 2);
                dialog.dismiss();
            }
        });
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingBodyPart(bodyPart, bodyPart.getBodyPartSection(5), 5);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A two-step chooser: first a layer, either the base (the image in imageViewBody) or the
     * overlay, then one of six parts, which opens openBodyPartDialogue to choose the face. The
     * layer previews come from SkinRender, using the Alex variants when the skin is not in the
     * Steve layout.
     */
    public void openBodyDialogue(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.choose_overlay_dialog);
        dialog.setTitle("Choose Body Layer");

        ImageView top = dialog.findViewById(R.id.imageViewBody);
        ImageView bottom = dialog.findViewById(R.id.imageViewOverlay);

        Bitmap topBitmap, bottomBitmap;
        if (SkinRender.isSteveSkin(skin)) {
            topBitmap = SkinRender.getFullNoOverlay(skin);
            bottomBitmap = SkinRender.getFullOverlayOnly(skin);
        } else {
            topBitmap = SkinRender.getFullNoOverlayAlex(skin);
            bottomBitmap = SkinRender.getFullOverlayOnlyAlex(skin);
        }

        BitmapDrawable drawable = new BitmapDrawable(topBitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        drawable.setFilterBitmap(false);
        top.setImageDrawable(drawable);
        drawable = new BitmapDrawable(bottomBitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        drawable.setFilterBitmap(false);
        bottom.setImageDrawable(drawable);

        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layer dialog is closed before the part dialog opens, so only one dialog is
                // on screen. The part dialog shows the front face of each base part.
                dialog.dismiss();
                final Dialog dialog1 = new Dialog(EditSkinActivity.this);
                dialog1.setContentView(R.layout.choose_body_part_dialog);
                dialog1.setTitle("Choose Body Part - Body");

                ImageView headImageView = dialog1.findViewById(R.id.imageViewHead);
                ImageView rightArmImageView = dialog1.findViewById(R.id.imageViewRightArm);
                ImageView bodyImageView = dialog1.findViewById(R.id.imageViewBody);
                ImageView leftArmImageView = dialog1.findViewById(R.id.imageViewLeftArm);
                ImageView rightLegImageView = dialog1.findViewById(R.id.imageViewRightLeg);
                ImageView leftLegImageView = dialog1.findViewById(R.id.imageViewLeftLeg);

                Bitmap head,leftArm,rightArm,body,leftLeg,rightLeg;
                // Only the arm previews differ between the Steve and Alex layouts; the head, body
                // and leg crops are the same in both branches.
                if(SkinRender.isSteveSkin(skin)) {
                    head = Bitmap.createBitmap(skin, BodyPart.HeadSkin.FRONT.getStartX(),
                            BodyPart.HeadSkin.FRONT.getStartY(), BodyPart.HeadSkin.FRONT.getWidth(),
                            BodyPart.HeadSkin.FRONT.getHeight());
                    leftArm = Bitmap.createBitmap(skin, BodyPart.LeftArmSkin.FRONT.getStartX(),
                            BodyPart.LeftArmSkin.FRONT.getStartY(), BodyPart.LeftArmSkin.FRONT.getWidth(),
                            BodyPart.LeftArmSkin.FRONT.getHeight());
                    rightArm = Bitmap.createBitmap(skin, BodyPart.RightArmSkin.FRONT.getStartX(),
                            BodyPart.RightArmSkin.FRONT.getStartY(), BodyPart.RightArmSkin.FRONT.getWidth(),
                            BodyPart.RightArmSkin.FRONT.getHeight());
                    body = Bitmap.createBitmap(skin, BodyPart.BodySkin.FRONT.getStartX(),
                            BodyPart.BodySkin.FRONT.getStartY(), BodyPart.BodySkin.FRONT.getWidth(),
                            BodyPart.BodySkin.FRONT.getHeight());
                    leftLeg = Bitmap.createBitmap(skin, BodyPart.LeftLegSkin.FRONT.getStartX(),
                            BodyPart.LeftLegSkin.FRONT.getStartY(), BodyPart.LeftLegSkin.FRONT.getWidth(),
                            BodyPart.LeftLegSkin.FRONT.getHeight());
                    rightLeg = Bitmap.createBitmap(skin, BodyPart.RightLegSkin.FRONT.getStartX(),
                            BodyPart.RightLegSkin.FRONT.getStartY(), BodyPart.RightLegSkin.FRONT.getWidth(),
                            BodyPart.RightLegSkin.FRONT.getHeight());
                } else {
                    head = Bitmap.createBitmap(skin, BodyPart.HeadSkin.FRONT.getStartX(),
                            BodyPart.HeadSkin.FRONT.getStartY(), BodyPart.HeadSkin.FRONT.getWidth(),
                            BodyPart.HeadSkin.FRONT.getHeight());
                    leftArm = Bitmap.createBitmap(skin, BodyPart.AlexLeftArmSkin.FRONT.getStartX(),
                            BodyPart.AlexLeftArmSkin.FRONT.getStartY(), BodyPart.AlexLeftArmSkin.FRONT.getWidth(),
                            BodyPart.AlexLeftArmSkin.FRONT.getHeight());
                    rightArm = Bitmap.createBitmap(skin, BodyPart.AlexRightArmSkin.FRONT.getStartX(),
                            BodyPart.AlexRightArmSkin.FRONT.getStartY(), BodyPart.AlexRightArmSkin.FRONT.getWidth(),
                            BodyPart.AlexRightArmSkin.FRONT.getHeight());
                    body = Bitmap.createBitmap(skin, BodyPart.BodySkin.FRONT.getStartX(),
                            BodyPart.BodySkin.FRONT.getStartY(), BodyPart.BodySkin.FRONT.getWidth(),
                            BodyPart.BodySkin.FRONT.getHeight());
                    leftLeg = Bitmap.createBitmap(skin, BodyPart.LeftLegSkin.FRONT.getStartX(),
                            BodyPart.LeftLegSkin.FRONT.getStartY(), BodyPart.LeftLegSkin.FRONT.getWidth(),
                            BodyPart.LeftLegSkin.FRONT.getHeight());
                    rightLeg = Bitmap.createBitmap(skin, BodyPart.RightLegSkin.FRONT.getStartX(),
                            BodyPart.RightLegSkin.FRONT.getStartY(), BodyPart.RightLegSkin.FRONT.getWidth(),
                            BodyPart.RightLegSkin.FRONT.getHeight());
                }
                BitmapDrawable headDrawable = new BitmapDrawable(head);
                headDrawable.setAntiAlias(false);
                headDrawable.setDither(false);
                headDrawable.setFilterBitmap(false);
                headImageView.setImageDrawable(headDrawable);

                BitmapDrawable leftArmDrawable = new BitmapDrawable(leftArm);
                leftArmDrawable.setAntiAlias(false);
                leftArmDrawable.setDither(false);
                leftArmDrawable.setFilterBitmap(false);
                leftArmImageView.setImageDrawable(leftArmDrawable);

                BitmapDrawable rightArmDrawable = new BitmapDrawable(rightArm);
                rightArmDrawable.setAntiAlias(false);
                rightArmDrawable.setDither(false);
                rightArmDrawable.setFilterBitmap(false);
                rightArmImageView.setImageDrawable(rightArmDrawable);

                BitmapDrawable bodyDrawable = new BitmapDrawable(body);
                bodyDrawable.setAntiAlias(false);
                bodyDrawable.setDither(false);
                bodyDrawable.setFilterBitmap(false);
                bodyImageView.setImageDrawable(bodyDrawable);

                BitmapDrawable leftLegDrawable = new BitmapDrawable(leftLeg);
                leftLegDrawable.setAntiAlias(false);
                leftLegDrawable.setDither(false);
                leftLegDrawable.setFilterBitmap(false);
                leftLegImageView.setImageDrawable(leftLegDrawable);

                BitmapDrawable rightLegDrawable = new BitmapDrawable(rightLeg);
                rightLegDrawable.setAntiAlias(false);
                rightLegDrawable.setDither(false);
                rightLegDrawable.setFilterBitmap(false);
                rightLegImageView.setImageDrawable(rightLegDrawable);

                headImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        openBodyPartDialogue(BodyPart.HEAD);
                    }
                });
                rightArmImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        // For skins not in the Steve layout, the ALEX_ constant is passed, so
                        // openBodyPartDialogue crops and loads that constant's sections instead.
                        if (SkinRender.isSteveSkin(skin)) {
                            openBodyPartDialogue(BodyPart.RIGHT_ARM);
                        } else {
                            openBodyPartDialogue(BodyPart.ALEX_RIGHT_ARM);
                        }
                    }
                });
                bodyImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        openBodyPartDialogue(BodyPart.BODY);
                    }
                });
                leftArmImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        if (SkinRender.isSteveSkin(skin)) {
                            openBodyPartDialogue(BodyPart.LEFT_ARM);
                        } else {
                            openBodyPartDialogue(BodyPart.ALEX_LEFT_ARM);
                        }
                    }
                });
                rightLegImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        openBodyPartDialogue(BodyPart.RIGHT_LEG);
                    }
                });
                leftLegImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        openBodyPartDialogue(BodyPart.LEFT_LEG);
                    }
                });

                dialog1.show();
            }
        });
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same structure as the base branch, but the previews and targets are the overlay
                // parts: hat, sleeves, jacket and the leg overlays.
                dialog.dismiss();
                final Dialog dialog1 = new Dialog(EditSkinActivity.this);
                dialog1.setContentView(R.layout.choose_body_part_dialog);
                dialog1.setTitle("Choose Body Part - Overlay");

                ImageView headImageView = dialog1.findViewById(R.id.imageViewHead);
                ImageView rightArmImageView = dialog1.findViewById(R.id.imageViewRightArm);
                ImageView bodyImageView = dialog1.findViewById(R.id.imageViewBody);
                ImageView leftArmImageView = dialog1.findViewById(R.id.imageViewLeftArm);
                ImageView rightLegImageView = dialog1.findViewById(R.id.imageViewRightLeg);
                ImageView leftLegImageView = dialog1.findViewById(R.id.imageViewLeftLeg);

                Bitmap head,leftArm,rightArm,body,leftLeg,rightLeg;
                if(SkinRender.isSteveSkin(skin)) {
                    head = Bitmap.createBitmap(skin, BodyPart.HatSkin.FRONT.getStartX(),
                            BodyPart.HatSkin.FRONT.getStartY(), BodyPart.HatSkin.FRONT.getWidth(),
                            BodyPart.HatSkin.FRONT.getHeight());
                    leftArm = Bitmap.createBitmap(skin, BodyPart.LeftSleeveSkin.FRONT.getStartX(),
                            BodyPart.LeftSleeveSkin.FRONT.getStartY(), BodyPart.LeftSleeveSkin.FRONT.getWidth(),
                            BodyPart.LeftSleeveSkin.FRONT.getHeight());
                    rightArm = Bitmap.createBitmap(skin, BodyPart.RightSleeveSkin.FRONT.getStartX(),
                            BodyPart.RightSleeveSkin.FRONT.getStartY(), BodyPart.RightSleeveSkin.FRONT.getWidth(),
                            BodyPart.RightSleeveSkin.FRONT.getHeight());
                    body = Bitmap.createBitmap(skin, BodyPart.JacketSkin.FRONT.getStartX(),
                            BodyPart.JacketSkin.FRONT.getStartY(), BodyPart.JacketSkin.FRONT.getWidth(),
                            BodyPart.JacketSkin.FRONT.getHeight());
                    leftLeg = Bitmap.createBitmap(skin, BodyPart.LeftLegOverlaySkin.FRONT.getStartX(),
                            BodyPart.LeftLegOverlaySkin.FRONT.getStartY(), BodyPart.LeftLegOverlaySkin.FRONT.getWidth(),
                            BodyPart.LeftLegOverlaySkin.FRONT.getHeight());
                    rightLeg = Bitmap.createBitmap(skin, BodyPart.RightLegOverlaySkin.FRONT.getStartX(),
                            BodyPart.RightLegOverlaySkin.FRONT.getStartY(), BodyPart.RightLegOverlaySkin.FRONT.getWidth(),
                            BodyPart.RightLegOverlaySkin.FRONT.getHeight());
                } else {
                    head = Bitmap.createBitmap(skin, BodyPart.HatSkin.FRONT.getStartX(),
                            BodyPart.HatSkin.FRONT.getStartY(), BodyPart.HatSkin.FRONT.getWidth(),
                            BodyPart.HatSkin.FRONT.getHeight());
                    leftArm = Bitmap.createBitmap(skin, BodyPart.AlexLeftSleeveSkin.FRONT.getStartX(),
                            BodyPart.AlexLeftSleeveSkin.FRONT.getStartY(), BodyPart.AlexLeftSleeveSkin.FRONT.getWidth(),
                            BodyPart.AlexLeftSleeveSkin.FRONT.getHeight());
                    rightArm = Bitmap.createBitmap(skin, BodyPart.AlexRightSleeveSkin.FRONT.getStartX(),
                            BodyPart.AlexRightSleeveSkin.FRONT.getStartY(), BodyPart.AlexRightSleeveSkin.FRONT.getWidth(),
                            BodyPart.AlexRightSleeveSkin.FRONT.getHeight());
                    body = Bitmap.createBitmap(skin, BodyPart.JacketSkin.FRONT.getStartX(),
                            BodyPart.JacketSkin.FRONT.getStartY(), BodyPart.JacketSkin.FRONT.getWidth(),
                            BodyPart.JacketSkin.FRONT.getHeight());
                    leftLeg = Bitmap.createBitmap(skin, BodyPart.LeftLegOverlaySkin.FRONT.getStartX(),
                            BodyPart.LeftLegOverlaySkin.FRONT.getStartY(), BodyPart.LeftLegOverlaySkin.FRONT.getWidth(),
                            BodyPart.LeftLegOverlaySkin.FRONT.getHeight());
                    rightLeg = Bitmap.createBitmap(skin, BodyPart.RightLegOverlaySkin.FRONT.getStartX(),
                            BodyPart.RightLegOverlaySkin.FRONT.getStartY(), BodyPart.RightLegOverlaySkin.FRONT.getWidth(),
                            BodyPart.RightLegOverlaySkin.FRONT.getHeight());
                }
                BitmapDrawable headDrawable = new BitmapDrawable(head);
                headDrawable.setAntiAlias(false);
                headDrawable.setDither(false);
                headDrawable.setFilterBitmap(false);
                headImageView.setImageDrawable(headDrawable);

                BitmapDrawable leftArmDrawable = new BitmapDrawable(leftArm);
                leftArmDrawable.setAntiAlias(false);
                leftArmDrawable.setDither(false);
                leftArmDrawable.setFilterBitmap(false);
                leftArmImageView.setImageDrawable(leftArmDrawable);

                BitmapDrawable rightArmDrawable = new BitmapDrawable(rightArm);
                rightArmDrawable.setAntiAlias(false);
                rightArmDrawable.setDither(false);
                rightArmDrawable.setFilterBitmap(false);
                rightArmImageView.setImageDrawable(rightArmDrawable);

                BitmapDrawable bodyDrawable = new BitmapDrawable(body);
                bodyDrawable.setAntiAlias(false);
                bodyDrawable.setDither(false);
                bodyDrawable.setFilterBitmap(false);
                bodyImageView.setImageDrawable(bodyDrawable);

                BitmapDrawable leftLegDrawable = new BitmapDrawable(leftLeg);
                leftLegDrawable.setAntiAlias(false);
                leftLegDrawable.setDither(false);
                leftLegDrawable.setFilterBitmap(false);
                leftLegImageView.setImageDrawable(leftLegDrawable);

                BitmapDrawable rightLegDrawable = new BitmapDrawable(rightLeg);
                rightLegDrawable.setAntiAlias(false);
                rightLegDrawable.setDither(false);
                rightLegDrawable.setFilterBitmap(false);
                rightLegImageView.setImageDrawable(rightLegDrawable);

                headImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        openBodyPartDialogue(BodyPart.HAT);
                    }
                });
                rightArmImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        // As in the base branch, skins not in the Steve layout open the ALEX_
                        // sleeve constants.
                        if (SkinRender.isSteveSkin(skin)) {
                            openBodyPartDialogue(BodyPart.RIGHT_SLEEVE);
                        } else {
                            openBodyPartDialogue(BodyPart.ALEX_RIGHT_SLEEVE);
                        }
                    }
                });
                bodyImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        openBodyPartDialogue(BodyPart.JACKET);
                    }
                });
                leftArmImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        if (SkinRender.isSteveSkin(skin)) {
                            openBodyPartDialogue(BodyPart.LEFT_SLEEVE);
                        } else {
                            openBodyPartDialogue(BodyPart.ALEX_LEFT_SLEEVE);
                        }
                    }
                });
                rightLegImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        openBodyPartDialogue(BodyPart.RIGHT_LEG_OVERLAY);
                    }
                });
                leftLegImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        openBodyPartDialogue(BodyPart.LEFT_LEG_OVERLAY);
                    }
                });

                dialog1.show();
            }
        });

        dialog.show();
    }


    /**
     * Lists the display name of every BodyPart constant. A tap turns the name back into a constant
     * and opens the per-part side list in openBodyDialogue(BodyPart).
     */
    public void openBodyMainDialogue(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.choose_body_part_dialogue);
        dialog.setTitle("Choose Body Part");
        ListView listView = dialog.findViewById(R.id.listView);
        List<String> values = new ArrayList<String>();
        for(BodyPart bodyPart:BodyPart.values()) {
            values.add(bodyPart.getDisplayName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1,
                android.R.id.text1, values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String itemName = (String) parent.getItemAtPosition(position);
                // Map display names back to enum constant names
                itemName=itemName.toUpperCase(Locale.ROOT).replace(' ', '_').replace("BODY_OVERLAY", "JACKET").replace("ARM_OVERLAY", "SLEEVE");
                // Example trace: a display name written "Right Arm Overlay" becomes
                // RIGHT_ARM_OVERLAY and then RIGHT_SLEEVE. Locale.ROOT makes the uppercasing give
                // the same result whatever the device language. valueOf throws
                // IllegalArgumentException for any result that is not a constant name.
                openBodyDialogue(BodyPart.valueOf(itemName));
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * The tool buttons only call setTool, which updates the field, the grid and the button
     * highlight.
     */
    public void eraserPicked(View view) {
        setTool(Tool.ERASER);
    }
    public void pencilPicked(View view) {
        setTool(Tool.PENCIL);
    }
    /**
     * Opens a SpectrumDialog with the editing_colors palette, preselects the grid's current color
     * and closes on a pick. The picked color goes through setColor, which updates the field, the
     * fab and the grid. pixelGridView must already be assigned, because getCurrentColor is called
     * on it.
     */
    public void pickColor(View view) {
        final SpectrumDialog.Builder colorDialog = new SpectrumDialog.Builder(this);
        colorDialog.setColors(R.array.editing_colors)
                .setSelectedColor(pixelGridView.getCurrentColor())
                .setDismissOnColorSelected(true)
                .setOutlineWidth(2)
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                        setColor(color);
                    }
                }).build().show(getSupportFragmentManager(), "tag");
    }
    public void colorPickerPicked(View view) {
        setTool(Tool.COLOR_PICKER);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled=true;
        if(id == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
