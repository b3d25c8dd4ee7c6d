/*
 * Shows one character skin on an OpenGL surface and offers actions on it: favoriting, renaming,
 * deleting, editing, zooming, submitting by email, sharing, and saving to the gallery or the game.
 * onCreate picks one of three sources from the launching intent's extras: a built-in Skins value
 * under SKIN, a bitmap plus id under CUSTOM_SKIN, or a JSON-encoded FeaturedSkin under
 * FEATURED_SKIN. The pair isCustomSkin/featSkin then selects the branch in nearly every later
 * method. The chosen image is held in skinBitmap, which the export actions read, and onResume
 * rebuilds it before reapplying it as the renderer texture. The share, save, edit and submit
 * actions log a Firebase Analytics event, and the share and save actions also show an Appodeal ad.
 */
package com.syretro.mcpeskinstudio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import minecraftskinrender.MinecraftSkinRenderer;
import minecraftskinrender.SkinGLSurfaceView;

public class ViewSkinActivity extends AppCompatActivity {

    /**
     * Assigned in every onCreate branch, because onResume and onPause forward the lifecycle to it
     * unconditionally.
     */
    private SkinGLSurfaceView mGLSurfaceView;
    private MinecraftSkinRenderer mRenderer;
    /**
     * Set only when the intent carries SKIN or when there is no intent; it stays null for custom
     * and featured skins, so code that reads its resource ID must stay behind !isCustomSkin.
     */
    Skins skin;
    /**
     * The image that share, save, edit and submit export. It is set in onCreate and reassigned on
     * every onResume.
     */
    Bitmap skinBitmap;
    /**
     * True for both CUSTOM_SKIN and FEATURED_SKIN; a non-null featSkin is what tells a featured
     * skin apart from the user's own.
     */
    private boolean isCustomSkin;
    /**
     * The user's own bitmap, handed back to MySkinsActivity on back, rename and delete together
     * with customSkinID.
     */
    private Bitmap customSkinBitmap;
    private boolean isFavorite;
    /**
     * Loaded once in onCreate; checkFavorite edits this list in place and saves the whole list.
     */
    private List<Skins> favoriteSkins;
    /**
     * Read from CUSTOM_SKIN_ID only; in every other case it keeps its default of 0.
     */
    private int customSkinID;
    /**
     * Non-null only when the activity was opened with FEATURED_SKIN.
     */
    private FeaturedSkin featSkin;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_skin);

        Intent intent = getIntent();
        if(intent == null){
            skin = Skins.SKIN_STEVE;
        }else {
            // SKIN is checked before CUSTOM_SKIN; when neither key is present, the extras are
            // assumed to hold a FEATURED_SKIN JSON string.
            if(intent.getExtras().containsKey("SKIN")){
                skin = (Skins) intent.getExtras().get("SKIN");
                isCustomSkin = false;
            }else{
                if(intent.getExtras().containsKey("CUSTOM_SKIN")){
                    customSkinBitmap = (Bitmap) intent.getExtras().get("CUSTOM_SKIN");
                    customSkinID = (Integer) intent.getExtras().get("CUSTOM_SKIN_ID");
                    isCustomSkin = true;
                }else{
                    Gson gson = new Gson();
                    // Gson rebuilds the FeaturedSkin from the same JSON form that the zoom action
                    // later sends on with gson.toJson.
                    featSkin = gson.fromJson((String) intent.getExtras().get("FEATURED_SKIN"), FeaturedSkin.class);
                    Bitmap skin = featSkin.getBitmap();
                    // Skins only 32 pixels tall go through SkinRender.convertSkin before display.
                    if (skin.getHeight() == 32) {
                        skin = SkinRender.convertSkin(skin);
                    }
                    customSkinBitmap = skin;
                    skinBitmap = skin;
                    isCustomSkin = true;
                    // Storing the converted bitmap back means the JSON forwarded by the zoom
                    // action already carries the converted image.
                    featSkin.setBitmap(skin);
                }
            }
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The interstitial is cached early, so the ad calls in share and save have a chance of
        // finding one loaded.
        Advertising.cacheIntersitial(this);

        if(!isCustomSkin) {
            mGLSurfaceView = findViewById(R.id.skinGlSurfaceView);
            // The resource is decoded twice: originalBitmap becomes the texture, and skinBitmap is
            // a separate bitmap kept for export.
            InputStream is = getResources().openRawResource(skin.getResourceID());
            Bitmap originalBitmap = BitmapFactory.decodeStream(is);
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

            // The third argument is the negation of SkinRender.isSteveSkin on the decoded image,
            // and the renderer is built with the skin's raw resource ID.
            mRenderer = new MinecraftSkinRenderer(this, skin.getResourceID(), !SkinRender.isSteveSkin(originalBitmap));

            mGLSurfaceView.setRenderer(mRenderer, displayMetrics.density);
            mGLSurfaceView.setZOrderOnTop(true);
            mRenderer.updateTexture(originalBitmap);
            // Each texture update here and in onResume is followed by SetRunning(false).
            mRenderer.mCharacter.SetRunning(false);
        }else{
            if(featSkin == null) {
                mGLSurfaceView = findViewById(R.id.skinGlSurfaceView);

                skinBitmap = customSkinBitmap;

                // User skins have no resource of their own, so R.raw.mhf_steve is passed, and
                // updateTexture then replaces the texture with the custom bitmap.
                mRenderer = new MinecraftSkinRenderer(this, R.raw.mhf_steve, !SkinRender.isSteveSkin(skinBitmap));

                mGLSurfaceView.setRenderer(mRenderer, displayMetrics.density);
                mGLSurfaceView.setZOrderOnTop(true);
                mRenderer.updateTexture(customSkinBitmap);
                mRenderer.mCharacter.SetRunning(false);
            }else{
                mGLSurfaceView = findViewById(R.id.skinGlSurfaceView);

                // skinBitmap was already set to the converted featured image in the extras branch
                // above.
                mRenderer = new MinecraftSkinRenderer(this, R.raw.mhf_steve, !SkinRender.isSteveSkin(skinBitmap));

                mGLSurfaceView.setRenderer(mRenderer, displayMetrics.density);
                mGLSurfaceView.setZOrderOnTop(true);
                mRenderer.updateTexture(skinBitmap);
                mRenderer.mCharacter.SetRunning(false);
            }

        }

        if(getSupportActionBar() != null) // Enable the 'UP' button in the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Check if this is a favorite skin
        favoriteSkins = FavoriteSkinsFile.loadFavorites();
        // Only built-in skins can be favorites. The match is by resource ID, and null entries in
        // the saved list are skipped.
        isFavorite = false;
        if(!isCustomSkin) {
            for (Skins s : favoriteSkins) {
                if (s == null)
                    continue;
                if (s.getResourceID() == skin.getResourceID()) {
                    isFavorite = true;
                }
            }
        }

        setTitle("View Skin");

        InputStream inputStream = getResources().openRawResource(R.raw.action_bar);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        // The width is scaled to keep the aspect ratio at the bar height. For example, a 100×20
        // image with a 56 px bar gives 100*56/20 = 280 px; multiplying before dividing avoids
        // integer truncation to 0.
        Bitmap action_bar = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth()*getActionBarHeight()) / bitmap.getHeight(), getActionBarHeight(), false);
        // createScaledBitmap may return its input when the size is unchanged, and recycling it
        // then would destroy the bitmap about to be drawn.
        if (action_bar != bitmap) {
            bitmap.recycle(); // So it gets removed from the memory, unless the scaling returned it
        }

        BitmapDrawable action_bar_drawable = new BitmapDrawable(action_bar);
        // The bar image repeats across the width and its edge pixels stretch vertically.
        action_bar_drawable.setTileModeX(Shader.TileMode.REPEAT);
        action_bar_drawable.setTileModeY(Shader.TileMode.CLAMP);
        try {
            inputStream.close();
        } catch (IOException e) {
        }

        // Anti-aliasing is off, so the scaled pixel art keeps hard edges.
        action_bar_drawable.setAntiAlias(false);

        getSupportActionBar().setBackgroundDrawable(action_bar_drawable);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }
    /**
     * Returns the measured action bar height. Before layout that height is 0, so it falls back to
     * the theme's actionBarSize converted to pixels, and returns 0 if the attribute does not
     * resolve.
     */
    private int getActionBarHeight() {
        int height = getSupportActionBar().getHeight();

        if(height != 0)
            return height;

        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
        else
        {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                height = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }
        }
        return height;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_view_skin, menu);
        // Items are addressed by position in R.menu.activity_view_skin. Position 0 is the favorite
        // toggle, shown only for built-in skins. Positions 1–3 are left visible only for
        // CUSTOM_SKIN skins. Reordering the menu changes which items these calls affect.
        if(isCustomSkin){
            menu.getItem(0).setVisible(false);
            if(featSkin != null){
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
            }
        }else {
            if (isFavorite) {
                menu.getItem(0).setIcon(R.drawable.ic_menu_favorite);
                menu.getItem(0).setTitle("Unfavorite Skin");
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
            } else {
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
            }
        }
        return true;
    }

    /**
     * Toggles favorite state. On removal, it scans for the last entry with the same resource ID
     * and changes nothing if none matches. On addition, it appends the skin. Either way the full
     * list is saved and the item's icon, title and isFavorite are flipped to match.
     */
    public void checkFavorite(MenuItem item){
        int i = -1;
        if(isFavorite){
            for(int curI = 0; curI < favoriteSkins.size(); curI++){
                Skins curSkin = favoriteSkins.get(curI);
                if(curSkin.getResourceID() == skin.getResourceID()){
                    i = curI;
                }
            }
            if(i != -1){
                favoriteSkins.remove(i);
                FavoriteSkinsFile.saveSkins(favoriteSkins);
                item.setIcon(R.drawable.ic_menu_unfavorite);
                item.setTitle("Favorite Skin");
                Toast.makeText(this, "Unfavorited Skin", Toast.LENGTH_LONG).show();
                isFavorite = false;
            }
        }else{
            favoriteSkins.add(skin);
            FavoriteSkinsFile.saveSkins(favoriteSkins);
            item.setIcon(R.drawable.ic_menu_favorite);
            item.setTitle("Unfavorite Skin");
            Toast.makeText(this, "Favorited Skin", Toast.LENGTH_LONG).show();
            isFavorite = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The favorite, delete and rename branches fall through to return true. Every other id is
        // handled in the else block below.
        if(id == R.id.action_favorite_skin){
            checkFavorite(item);
        }else if(id == R.id.action_delete_skin){
            deleteSkin();
        }else if(id == R.id.action_rename_skin){
            // The dialog's button forwards the bitmap, its ID and the typed name, even an empty
            // one, to MySkinsActivity under RENAME_SKIN and closes this screen.
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(getLayoutInflater().inflate(R.layout.rename_skin_dialogue, null));
            Button button = alertDialog.findViewById(R.id.button);
            final EditText editText = alertDialog.findViewById(R.id.editText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newName = editText.getText().toString();
                    Intent setIntent = new Intent(ViewSkinActivity.this, MySkinsActivity.class);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    setIntent.putExtra("SKIN", customSkinBitmap);
                    setIntent.putExtra("SKIN_ID", customSkinID);
                    setIntent.putExtra("RENAME_SKIN", newName);
                    startActivity(setIntent);
                    finish();
                }
            });
            alertDialog.setTitle("Create Skin");

            alertDialog.show();
        }else{
            // Zoom forwards the same three-way source (CUSTOM_SKIN with ID, SKIN, or FEATURED_SKIN
            // JSON), so ViewSkinFullActivity can resolve the skin the same way onCreate does.
            if(id == R.id.action_zoom_in){
                if(isCustomSkin && featSkin == null) {
                    Intent setIntent = new Intent(this, ViewSkinFullActivity.class);
                    setIntent.putExtra("CUSTOM_SKIN", customSkinBitmap);
                    setIntent.putExtra("CUSTOM_SKIN_ID", customSkinID);
                    startActivity(setIntent);
                }else{
                    if(!isCustomSkin) {
                        Intent setIntent = new Intent(this, ViewSkinFullActivity.class);
                        setIntent.putExtra("SKIN", skin);
                        startActivity(setIntent);
                    }else{
                        Intent setIntent = new Intent(this, ViewSkinFullActivity.class);
                        Gson gson = new Gson();
                        setIntent.putExtra("FEATURED_SKIN", gson.toJson(featSkin));
                        startActivity(setIntent);
                    }
                }

                finish();
            }
            if(id == R.id.action_submit_skin){
                submitSkin();
            }
            // Only the home id returns true from here. Zoom, submit and any other id reach
            // super.onOptionsItemSelected and return its result.
            if(id == android.R.id.home){
                onBackPressed();
            }else{
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // A user's own skin returns to MySkinsActivity with its bitmap and ID instead of popping
        // the back stack. Built-in and featured skins use the default back behavior.
        if(isCustomSkin && featSkin == null) {
            Intent setIntent = new Intent(this, MySkinsActivity.class);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            setIntent.putExtra("SKIN", customSkinBitmap);
            setIntent.putExtra("SKIN_ID", customSkinID);
            startActivity(setIntent);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * The email is built only after the user accepts the dialog with Okay.
     */
    public void submitSkin(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Submit Skin");
        alertDialog.setMessage("Warning: You are about to submit this skin. If you select \"Okay\", then you agree" +
                " that you have made this skin, that you give Example Studio full commercial right and full rights to this skin, " +
                "that this skin is appropriate to any age group (no nudity), that the skin is not rude to any group of people (no racism)," +
                " and that the name of the skin is relevant to the skin. Failure to do so may result in your skin not being submitted.\n\n" +
                "By clicking \"Okay\", you agree to the terms above.");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bitmap bitmap;
                        if(isCustomSkin && featSkin == null) {
                            bitmap = customSkinBitmap;
                        }else{
                            bitmap = skinBitmap;
                        }
                        // The image is first written to the gallery so that a file URI can be
                        // attached to the send intent.
                        File loc = MinecraftUtils.saveToGalleryGetLocation(ViewSkinActivity.this, bitmap);
                        Uri screenshotUri = Uri.fromFile(loc);

                        // Math.random() lies in [0,1), so the value after the int cast lies
                        // between 1 and 100000. The same number goes into the subject and the
                        // analytics event, so the two can be matched.
                        int randomMath = (int)(Math.random() * 100000 + 1);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, "Skin Submission [" + randomMath + "]");
                        i.putExtra(Intent.EXTRA_TEXT, "");
                        i.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                        // setType replaces the earlier message/rfc822, so the intent goes out
                        // typed image/png.
                        i.setType("image/png");

                        // Without a matching app, createChooser throws ActivityNotFoundException
                        // and a toast explains that an email client is needed. The analytics event
                        // below is logged in either case.
                        try {
                            startActivity(Intent.createChooser(i, "Submit Skin"));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(ViewSkinActivity.this, "There are no email clients intalled. You need to install an email client in order to submit a skin.",
                                    Toast.LENGTH_SHORT).show();
                        }

                        Bundle params = new Bundle();
                        params.putInt("skin_id", randomMath);
                        params.putBoolean("isCustomSkin", isCustomSkin);

                        mFirebaseAnalytics.logEvent("submitted_skin_for_featured", params);
                    }
                });
        alertDialog.show();
    }

    public void shareSkin(View view){
        if(isCustomSkin){
            MinecraftUtils.shareSkin(this, skinBitmap);
        }else{
            MinecraftUtils.shareSkin(this, skinBitmap);
        }
        // Ad type 1 is tried first, then 2. If neither is loaded, type 128 is shown without
        // checking.
        if(Appodeal.isLoaded(1)){
            Appodeal.show(this, 1);
        }else{
            if(Appodeal.isLoaded(2)){
                Appodeal.show(this, 2);
            }else{
                Appodeal.show(this, 128);
            }
        }

        int bytes;
        if(isCustomSkin) {
            bytes = skinBitmap.getByteCount();
        } else {
            bytes = skinBitmap.getByteCount();
        }
        // The buffer must hold every pixel or copyPixelsToBuffer fails. For example, a 64×64
        // bitmap at 4 bytes per pixel needs 16384 bytes, and the whole array is sent in the event.
        ByteBuffer buffer = ByteBuffer.allocate(bytes); //Create a new buffer
        skinBitmap.copyPixelsToBuffer(buffer); //Move the byte data to the buffer

        byte[] array = buffer.array(); //Get the underlying array containing the data.

        Bundle params = new Bundle();
        // The source code is 0 for a built-in skin, 1 for a featured skin and 2 for the user's own
        // skin. The save and edit actions use the same codes.
        int isCustomSkinInt = 0;
        if(isCustomSkin) {
            if (featSkin == null) {
                isCustomSkinInt = 2;
            } else {
                isCustomSkinInt = 1;
            }
        }
        params.putInt("isCustomSkin", isCustomSkinInt);
        params.putByteArray("skin", array);

        mFirebaseAnalytics.logEvent("shared_skin", params);

    }

    public void saveSkinToMinecraft(View view){
        boolean saved;
        if(isCustomSkin) {
            saved = MinecraftUtils.saveToMinecraft(this, skinBitmap);
        }else{
            saved = MinecraftUtils.saveToMinecraft(this, skinBitmap);
        }

        int bytes;
        if(isCustomSkin) {
            bytes = skinBitmap.getByteCount();
        } else {
            bytes = skinBitmap.getByteCount();
        }
        ByteBuffer buffer = ByteBuffer.allocate(bytes); //Create a new buffer
        skinBitmap.copyPixelsToBuffer(buffer); //Move the byte data to the buffer

        byte[] array = buffer.array(); //Get the underlying array containing the data.

        Bundle params = new Bundle();
        int isCustomSkinInt = 0;
        if(isCustomSkin) {
            if (featSkin == null) {
                isCustomSkinInt = 2;
            } else {
                isCustomSkinInt = 1;
            }
        }
        params.putInt("isCustomSkin", isCustomSkinInt);
        params.putByteArray("skin", array);

        mFirebaseAnalytics.logEvent("saved_skin_to_minecraft", params);

        // The toast reports the boolean returned by MinecraftUtils.saveToMinecraft.
        Toast.makeText(this, saved ? "Saved Skin to Minecraft PE" : "Could not save the skin to the game", Toast.LENGTH_LONG).show();

        // The callbacks are set before the ad is shown, so closing that ad launches the game.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean b) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {
                // Once this ad closes, the callbacks are swapped for empty ones, so ads closed
                // later from other actions do not launch the game again.
                Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                    @Override
                    public void onInterstitialLoaded(boolean b) {

                    }

                    @Override
                    public void onInterstitialFailedToLoad() {

                    }

                    @Override
                    public void onInterstitialShown() {

                    }

                    @Override
                    public void onInterstitialClicked() {

                    }

                    @Override
                    public void onInterstitialClosed() {

                    }
                });
                // getLaunchIntentForPackage returns null when no app with that package is
                // installed.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                // Minecraft PE may not be installed
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            }
        });

        if(Appodeal.isLoaded(1)){
            Appodeal.show(this, 1);
        }else{
            if(Appodeal.isLoaded(2)){
                Appodeal.show(this, 2);
            }else{
                Appodeal.show(this, 128);
            }
        }
    }

    public void saveSkinToGallery(View view){
        if(isCustomSkin) {
            MinecraftUtils.saveToGallery(this, skinBitmap);
        }else{
            MinecraftUtils.saveToGallery(this, skinBitmap);
        }
        // The success toast is shown without checking the result of saveToGallery.
        Toast.makeText(this, "Saved Skin to Gallery", Toast.LENGTH_LONG).show();
        if(Appodeal.isLoaded(1)){
            Appodeal.show(this, 1);
        }else{
            if(Appodeal.isLoaded(2)){
                Appodeal.show(this, 2);
            }else{
                Appodeal.show(this, 128);
            }
        }

        int bytes;
        if(isCustomSkin) {
            bytes = skinBitmap.getByteCount();
        } else {
            bytes = skinBitmap.getByteCount();
        }
        ByteBuffer buffer = ByteBuffer.allocate(bytes); //Create a new buffer
        skinBitmap.copyPixelsToBuffer(buffer); //Move the byte data to the buffer

        byte[] array = buffer.array(); //Get the underlying array containing the data.

        Bundle params = new Bundle();
        int isCustomSkinInt = 0;
        if(isCustomSkin) {
            if (featSkin == null) {
                isCustomSkinInt = 2;
            } else {
                isCustomSkinInt = 1;
            }
        }
        params.putInt("isCustomSkin", isCustomSkinInt);
        params.putByteArray("skin", array);

        mFirebaseAnalytics.logEvent("saved_skin_to_gallery", params);

    }

    /**
     * Only hands the bitmap and ID to MySkinsActivity under DELETE_SKIN; this screen is then
     * closed.
     */
    public void deleteSkin(){
        Intent intent = new Intent(this, MySkinsActivity.class);
        intent.putExtra("DELETE_SKIN", customSkinBitmap);
        intent.putExtra("SKIN_ID", customSkinID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void editSkin(View view){
        // The user's own skin opens in EditSkinActivity under its existing ID. Built-in and
        // featured skins go to MySkinsActivity as CREATE_SKIN, which makes a new skin from the
        // image.
        if(isCustomSkin && featSkin == null) {
            Intent intent = new Intent(this, EditSkinActivity.class);
            intent.putExtra("SKIN", skinBitmap);
            intent.putExtra("SKIN_ID", customSkinID);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent(this, MySkinsActivity.class);
            intent.putExtra("CREATE_SKIN", skinBitmap);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        // finish() only schedules the activity to close, so the analytics code below still runs
        // with skinBitmap intact.
        int bytes;
            bytes = skinBitmap.getByteCount();

        ByteBuffer buffer = ByteBuffer.allocate(bytes); //Create a new buffer
        skinBitmap.copyPixelsToBuffer(buffer); //Move the byte data to the buffer

        byte[] array = buffer.array(); //Get the underlying array containing the data.

        Bundle params = new Bundle();
        int isCustomSkinInt = 0;
        if(isCustomSkin) {
            if (featSkin == null) {
                isCustomSkinInt = 2;
            } else {
                isCustomSkinInt = 1;
            }
        }
        params.putInt("isCustomSkin", isCustomSkinInt);
        params.putByteArray("skin", array);

        mFirebaseAnalytics.logEvent("edit_skin", params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must pair with mGLSurfaceView.onPause in onPause, because the surface's rendering is
        // paused and resumed along with the activity.
        mGLSurfaceView.onResume();
        if(!isCustomSkin) {

            // The built-in skin is decoded again on each resume into a new texture bitmap and a
            // new export bitmap, as in onCreate.
            InputStream is = getResources().openRawResource(skin.getResourceID());
            Bitmap originalBitmap = BitmapFactory.decodeStream(is);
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
            mRenderer.updateTexture(originalBitmap);
            mRenderer.mCharacter.SetRunning(false);
        }else{
            if(featSkin == null) {

                skinBitmap = customSkinBitmap;

                mGLSurfaceView.setZOrderOnTop(true);
                mRenderer.updateTexture(customSkinBitmap);
                mRenderer.mCharacter.SetRunning(false);
            }else{
                // The bitmap is taken from featSkin again. Because onCreate already stored the
                // converted image there, the 32-pixel check normally finds it converted.
                skinBitmap = featSkin.getBitmap();
                if (skinBitmap.getHeight() == 32) {
                    skinBitmap = SkinRender.convertSkin(skinBitmap);
                }
                mGLSurfaceView.setZOrderOnTop(true);
                mRenderer.updateTexture(skinBitmap);
                mRenderer.mCharacter.SetRunning(false);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the GL surface together with the activity; onResume resumes it.
        mGLSurfaceView.onPause();
    }
}
