/*
 * Shows one skin full-screen on a 3D renderer, taking it from the launching intent as a built-in
 * enum skin, a passed custom bitmap, or a JSON-encoded featured skin. onCreate picks the source,
 * builds a MinecraftSkinRenderer on the GL surface and loads the texture. onResume pushes the same
 * texture again each time the activity returns, and onPause pauses the surface. isCustomSkin and
 * featSkin together record which of the three sources was used, and onBackPressed reads them to
 * send matching extras back to ViewSkinActivity before finishing.
 */
package com.syretro.mcpeskinstudio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

import minecraftskinrender.MinecraftSkinRenderer;
import minecraftskinrender.SkinGLSurfaceView;

public class ViewSkinFullActivity extends AppCompatActivity {

    private SkinGLSurfaceView mGLSurfaceView;
    private MinecraftSkinRenderer mRenderer;
    /**
     * Set from the SKIN extra, or to Steve when there is no intent; it stays null for custom and
     * featured skins.
     */
    Skins skin;
    Bitmap skinBitmap;
    private Bitmap customSkinBitmap;
    private FeaturedSkin featSkin;
    /**
     * True for both a passed bitmap and a featured skin; whether featSkin is null then tells those
     * two apart.
     */
    private boolean isCustomSkin;
    /**
     * Not used for rendering; it is kept only so onBackPressed can return it under CUSTOM_SKIN_ID.
     */
    private int customSkinID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_skin_full);

        //Load the Skin from the intent
        Intent intent = getIntent();
        // With no intent the default Steve skin is shown; a non-null intent must carry extras,
        // because getExtras() is dereferenced directly below.
        if (intent==null) {
            skin = Skins.SKIN_STEVE;
        } else {
            // Keys are checked in the order SKIN, CUSTOM_SKIN, FEATURED_SKIN, and the first key
            // present decides the source.
            if(intent.getExtras().containsKey("SKIN")) {
                skin = (Skins)intent.getExtras().get("SKIN");
                isCustomSkin = false;
            }
            else if(intent.getExtras().containsKey("CUSTOM_SKIN")) {
                customSkinBitmap=(Bitmap) intent.getExtras().get("CUSTOM_SKIN");
                // CUSTOM_SKIN_ID must accompany CUSTOM_SKIN, because the cast to int unboxes the
                // value.
                customSkinID = (int) intent.getExtras().get("CUSTOM_SKIN_ID");
                isCustomSkin = true;
            } else {
                final Gson gson = new Gson();
                // Any intent with neither key is treated as a featured skin and decoded by Gson
                // from the JSON string under FEATURED_SKIN, the same form that onBackPressed
                // writes with toJson.
                featSkin = gson.fromJson((String)intent.getExtras().get("FEATURED_SKIN"), FeaturedSkin.class);
                // Featured skins also set isCustomSkin, and the non-null featSkin is what later
                // separates them from a passed bitmap.
                isCustomSkin = true;
            }
        }

        //Render the skin
        DisplayMetrics dm = new DisplayMetrics();
        // The display density is read here so it can be handed to the GL view's setRenderer.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if(!isCustomSkin) {
            mGLSurfaceView = findViewById(R.id.skinGlSurfaceView);
            // The raw resource is opened and decoded twice. origBitmap feeds the model check and
            // the renderer, and the second decode is kept in skinBitmap.
            InputStream is = getResources().openRawResource(skin.getResourceID());
            Bitmap origBitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
            }
            is = getResources().openRawResource(skin.getResourceID());
            skinBitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
            }
            // The last argument is the negation of SkinRender.isSteveSkin applied to the decoded
            // pixels, so it depends on the image and not on the enum value.
            mRenderer = new MinecraftSkinRenderer(this, skin.getResourceID(), !SkinRender.isSteveSkin(origBitmap));
            mGLSurfaceView.setRenderer(mRenderer, dm.density);
            // The GL surface is placed above the window so the rendered model is drawn over the
            // activity's other views.
            mGLSurfaceView.setZOrderOnTop(true);
            mRenderer.updateTexture(origBitmap);
            // SetRunning(false) follows updateTexture here, in both custom branches below, and
            // again in onResume.
            mRenderer.mCharacter.SetRunning(false);
        } else {
            if(featSkin == null) {
                mGLSurfaceView = findViewById(R.id.skinGlSurfaceView);
                skinBitmap = customSkinBitmap;
                // Custom and featured skins have no raw resource of their own, so R.raw.mhf_steve
                // is passed as the id and the real pixels are supplied through updateTexture right
                // after.
                mRenderer = new MinecraftSkinRenderer(this, R.raw.mhf_steve, !SkinRender.isSteveSkin(skinBitmap));
                mGLSurfaceView.setRenderer(mRenderer, dm.density);
                mGLSurfaceView.setZOrderOnTop(true);
                mRenderer.updateTexture(customSkinBitmap);
                mRenderer.mCharacter.SetRunning(false);
            } else {
                mGLSurfaceView = findViewById(R.id.skinGlSurfaceView);
                // The featured skin's pixels come from the FeaturedSkin object decoded out of the
                // intent.
                skinBitmap = featSkin.getBitmap();
                mRenderer = new MinecraftSkinRenderer(this, R.raw.mhf_steve, !SkinRender.isSteveSkin(skinBitmap));
                mGLSurfaceView.setRenderer(mRenderer, dm.density);
                mGLSurfaceView.setZOrderOnTop(true);
                mRenderer.updateTexture(skinBitmap);
                mRenderer.mCharacter.SetRunning(false);
            }
        }

        //Enable the ActionBar with the back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("View Skin");

        //Set ActionBar Background
        int barHeight = getActionBarHeight();
        InputStream imageStream = getResources().openRawResource(R.raw.action_bar);
        Bitmap actionBarImg = BitmapFactory.decodeStream(imageStream);
        // The width is scaled to keep the image's aspect ratio at the bar height, multiplying
        // before the integer division. For example, a 200x40 image with a 112 px bar gives
        // 200*112/40 = 560 px.
        int imgWidth = actionBarImg.getWidth()*barHeight/actionBarImg.getHeight();
        // Passing false means no filtering, so the pixels stay hard-edged when scaled.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(actionBarImg, imgWidth, barHeight, false);
        // The scaled bitmap is the source itself when the size already matches; otherwise the
        // source can be recycled.
        if (scaledBitmap != actionBarImg) {
            actionBarImg.recycle();
        }
        BitmapDrawable bg = new BitmapDrawable(scaledBitmap);
        // The image repeats across the bar's width; vertically it is clamped, since its height
        // already equals the bar height.
        bg.setTileModeX(Shader.TileMode.REPEAT);
        bg.setTileModeY(Shader.TileMode.CLAMP);
        try {
            imageStream.close();
        } catch (IOException ignored) {

        }
        // Antialiasing is turned off to match the unfiltered scaling above.
        bg.setAntiAlias(false);
        getSupportActionBar().setBackgroundDrawable(bg);
    }

    /**
     * Returns the laid-out action bar height in pixels. If that is 0, it returns the theme's
     * actionBarSize converted with the current display metrics, or still 0 if the attribute does
     * not resolve. Both version branches perform the same lookup.
     */
    private int getActionBarHeight() {
        int h = this.getSupportActionBar().getHeight();
        if(h == 0) {
            TypedValue tv = new TypedValue();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    h = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
            } else {
                if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    h = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
            }
        }
        return h;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_skin_full, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Zoom-out triggers the same return path as back. It then falls through to the home check
        // and to super, whereas home returns true directly.
        if (id==R.id.action_zoom_out) {
            onBackPressed();
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL surface has to resume along with the activity; onPause mirrors this call.
        mGLSurfaceView.onResume();
        // Every resume repeats the source choice from onCreate and pushes the texture again,
        // reusing the renderer that onCreate built.
        if(!isCustomSkin) {
            InputStream is = getResources().openRawResource(skin.getResourceID());
            Bitmap origBitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
            }
            is = getResources().openRawResource(skin.getResourceID());
            skinBitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
            }
            mGLSurfaceView.setZOrderOnTop(true);
            mRenderer.updateTexture(origBitmap);
            mRenderer.mCharacter.SetRunning(false);
        } else {
            if(featSkin == null) {
                skinBitmap = customSkinBitmap;
                mGLSurfaceView.setZOrderOnTop(true);
                mRenderer.updateTexture(customSkinBitmap);
                mRenderer.mCharacter.SetRunning(false);
            } else {
                skinBitmap = featSkin.getBitmap();
                mGLSurfaceView.setZOrderOnTop(true);
                mRenderer.updateTexture(skinBitmap);
                mRenderer.mCharacter.SetRunning(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the GL surface so it stops rendering while the activity is in the background.
        mGLSurfaceView.onPause();
    }

    @Override
    public void onBackPressed() {
        // Instead of popping the back stack, this starts a fresh ViewSkinActivity with extras of
        // the same kind that arrived, so that screen can rebuild the same skin, and then finishes
        // this activity.
        if(isCustomSkin) {
            if(featSkin == null) {
                Intent setIntent = new Intent(this, ViewSkinActivity.class);
                setIntent.putExtra("CUSTOM_SKIN", customSkinBitmap);
                setIntent.putExtra("CUSTOM_SKIN_ID", customSkinID);
                startActivity(setIntent);
                finish();
            } else {
                Intent setIntent = new Intent(this, ViewSkinActivity.class);
                final Gson gson = new Gson();
                // The featured skin is sent back as JSON, the inverse of the fromJson call in
                // onCreate.
                setIntent.putExtra("FEATURED_SKIN", gson.toJson(featSkin));
                startActivity(setIntent);
                finish();
            }
        } else {
            Intent setIntent = new Intent(this, ViewSkinActivity.class);
            setIntent.putExtra("SKIN", skin);
            startActivity(setIntent);
            finish();
        }
    }
}
