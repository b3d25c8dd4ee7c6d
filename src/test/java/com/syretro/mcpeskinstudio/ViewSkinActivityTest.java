/*
 * Drives ViewSkinActivity from each source it accepts: a built-in Skins value, a custom bitmap
 * with its store id, or a featured skin as JSON. Each test checks what the activity hands on: the
 * texture and arm model given to the renderer, the intents it starts and the files it writes on
 * external storage. Helpers build those intents, reach menu items and buttons the way a user
 * would, and read back started intents and written PNGs. Started intents are taken from the
 * application oldest first, so each test reads them with next right after the action.
 */
package com.syretro.mcpeskinstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import minecraftskinrender.MinecraftSkinRenderer;
import minecraftskinrender.SkinGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ViewSkinActivityTest {

    /**
     * Colours the tests expect at the sampled pixel of each built-in skin, of a custom skin and of
     * the featured skin.
     */
    private static final int STEVE = 0xFF703030, ALEX = 0xFF803030, DANTDM = 0xFF303030;
    private static final int CUSTOM = 0xFF123456, RANGER = 0xFF27AE61;

    private static Intent builtIn(Skins skin) {
        return new Intent().putExtra("SKIN", skin);
    }

    private static Intent custom(Bitmap bitmap, int id) {
        return new Intent().putExtra("CUSTOM_SKIN", bitmap).putExtra("CUSTOM_SKIN_ID", id);
    }

    /**
     * The featured skin travels as Gson JSON of a FeaturedSkin, so the viewer must parse it back;
     * width and height let a test pass an old 64x32 skin.
     */
    private static Intent featured(int width, int height, int colour) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return new Intent().putExtra("FEATURED_SKIN", new Gson().toJson(new FeaturedSkin(b, "Ranger", "dev", 3)));
    }

    /** A 64x64 custom skin of one colour; slim when pixel (54,22) is transparent. */
    private static Bitmap skin(boolean slim) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(CUSTOM);
        // Only this one pixel differs, so the colour sampled at (8, 8) is the same for both arm
        // models.
        if (slim) b.setPixel(54, 22, Color.TRANSPARENT);
        return b;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static ViewSkinActivity view(Intent intent) {
        return open(ViewSkinActivity.class, intent);
    }

    /**
     * The renderer holds what the viewer chose to draw, so reading it checks the texture and arm
     * model without any GL rendering.
     */
    private static MinecraftSkinRenderer renderer(Activity a) {
        return ((SkinGLSurfaceView) a.findViewById(R.id.skinGlSurfaceView)).getRenderer();
    }

    /** The item as the activity's own options menu shows it (it must be visible). */
    private static MenuItem item(Activity a, int id) {
        // A PopupMenu supplies an empty Menu for the activity to fill; onCreateOptionsMenu then
        // sets titles and visibility from current state, such as the favourites.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertTrue(item.isVisible());
        return item;
    }

    private static void select(Activity a, int id) {
        // Calls the activity's handler directly instead of going through an action bar.
        a.onOptionsItemSelected(item(a, id));
    }

    private static void click(Activity a, String text) {
        assertTrue(text, click(a.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search for the first Button whose text matches exactly; it returns the click's
     * result, so false means either no such button or a click with no listener.
     */
    private static boolean click(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static Intent next() {
        // Takes and removes the oldest recorded intent, so two calls in a row return two different
        // intents.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static void assertSolid(int colour, Bitmap b) {
        // A height of 64 shows a 64x32 source was converted; colours are compared as hex so a
        // failure prints readable values.
        assertEquals(64, b.getHeight());
        assertEquals(Integer.toHexString(colour), Integer.toHexString(b.getPixel(8, 8)));
    }

    /**
     * Decodes the bytes at the URI's file path, so the check sees what was actually written to
     * disk.
     */
    private static Bitmap png(Uri uri) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void eachSourceHandsItsTextureAndArmModelToTheRenderer() {
        // Steve and the featured skin use the classic arm model; Alex and the custom skin with a
        // clear (54, 22) are slim.
        MinecraftSkinRenderer r = renderer(view(builtIn(Skins.SKIN_STEVE)));
        assertSolid(STEVE, r.getTexture());
        assertFalse(r.isSlim());
        r = renderer(view(builtIn(Skins.SKIN_ALEX)));
        assertSolid(ALEX, r.getTexture());
        assertTrue(r.isSlim());
        r = renderer(view(custom(skin(true), 7)));
        assertSolid(CUSTOM, r.getTexture());
        assertTrue(r.isSlim());
        r = renderer(view(featured(64, 32, RANGER))); // 32 high: converted to 64x64
        assertSolid(RANGER, r.getTexture());
        assertFalse(r.isSlim());
    }

    @Test
    public void zoomInAndOutKeepsTheSkin() {
        // One round trip for a built-in skin and one for a featured skin; the expected colour
        // follows from which extra the intent carries.
        for (Intent start : Arrays.asList(builtIn(Skins.SKIN_ALEX), featured(64, 64, RANGER))) {
            int colour = start.hasExtra("SKIN") ? ALEX : RANGER;
            ViewSkinActivity a = view(start);
            // Zooming in finishes the viewer and starts the full-screen one, and zooming out does
            // the reverse; the skin and, for Alex, the slim model must survive both hops.
            select(a, R.id.action_zoom_in);
            assertTrue(a.isFinishing());
            Intent in = next();
            assertEquals(ViewSkinFullActivity.class.getName(), in.getComponent().getClassName());
            ViewSkinFullActivity full = open(ViewSkinFullActivity.class, in);
            assertSolid(colour, renderer(full).getTexture());
            select(full, R.id.action_zoom_out);
            assertTrue(full.isFinishing());
            Intent out = next();
            assertEquals(ViewSkinActivity.class.getName(), out.getComponent().getClassName());
            MinecraftSkinRenderer r = renderer(view(out));
            assertSolid(colour, r.getTexture());
            assertEquals(colour == ALEX, r.isSlim());
        }
    }

    @Test
    public void favouritesPersistAndTheMenuTitleFollows() {
        // Favourites live in FavoriteSkinsFile, so each new viewer instance takes its title from
        // the file, not from memory.
        ViewSkinActivity alex = view(builtIn(Skins.SKIN_ALEX));
        MenuItem star = item(alex, R.id.action_favorite_skin);
        assertEquals("Favorite Skin", star.getTitle().toString());
        alex.onOptionsItemSelected(star);
        assertEquals("Unfavorite Skin", star.getTitle().toString());
        // Favouriting Steve from a separate instance shows that toggling Alex leaves other entries
        // alone.
        select(view(builtIn(Skins.SKIN_STEVE)), R.id.action_favorite_skin);

        alex = view(builtIn(Skins.SKIN_ALEX));
        star = item(alex, R.id.action_favorite_skin);
        assertEquals("Unfavorite Skin", star.getTitle().toString());
        alex.onOptionsItemSelected(star);
        assertEquals("Favorite Skin", star.getTitle().toString());

        // After Alex is unfavourited, Steve is the only favourite left.
        assertEquals(Arrays.asList(Skins.SKIN_STEVE), FavoriteSkinsFile.loadFavorites());
        assertEquals("Favorite Skin", item(view(builtIn(Skins.SKIN_ALEX)), R.id.action_favorite_skin).getTitle().toString());
        assertEquals("Unfavorite Skin", item(view(builtIn(Skins.SKIN_STEVE)), R.id.action_favorite_skin).getTitle().toString());
    }

    @Test
    public void saveToGameWritesCustomPngAndSkinTypeLinesInAnyLocale() throws Exception {
        Locale.setDefault(new Locale("tr", "TR")); // upper-cases "i" to a dotted capital
        click(view(builtIn(Skins.SKIN_STEVE)), "Save to game"); // no game folder yet
        assertEquals("Could not save the skin to the game", ShadowToast.getTextOfLatestToast());
        // The game's folder on external storage, holding custom.png and options.txt.
        File dir = ext("games/com.mojang/minecraftpe");
        dir.mkdirs();
        // An upper-case copy of the skin file must be removed even under the Turkish default
        // locale, where default-locale case conversion of "i" differs.
        File stale = new File(dir, "Custom.PNG");
        stale.createNewFile();
        File options = new File(dir, "options.txt");
        // Only the two skin-type keys may change; the other lines and the order of all lines must
        // stay.
        Files.write(options.toPath(), Arrays.asList("mp_username:Steve",
                "game_skintypefull:Standard_Steve", "gfx_fancygraphics:1", "game_lastcustomskinnew:Standard_Alex"));

        click(view(builtIn(Skins.SKIN_STEVE)), "Save to game");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved Skin to "));
        assertFalse(stale.exists());
        assertSolid(STEVE, png(Uri.fromFile(new File(dir, "custom.png"))));
        List<String> lines = Files.readAllLines(options.toPath());
        assertEquals(Arrays.asList("mp_username:Steve", "game_skintypefull:Standard_Custom",
                "gfx_fancygraphics:1", "game_lastcustomskinnew:Standard_Custom"), lines.subList(0, 4));

        // A slim custom skin overwrites custom.png and switches both keys to Standard_CustomSlim.
        click(view(custom(skin(true), 2)), "Save to game");
        assertSolid(CUSTOM, png(Uri.fromFile(new File(dir, "custom.png"))));
        lines = Files.readAllLines(options.toPath());
        assertEquals(Arrays.asList("mp_username:Steve", "game_skintypefull:Standard_CustomSlim",
                "gfx_fancygraphics:1", "game_lastcustomskinnew:Standard_CustomSlim"), lines.subList(0, 4));
    }

    @Test
    public void saveToGalleryWritesPngAndOpensViewer() throws Exception {
        // The gallery folder must not exist yet, so the save has to create it and exactly one PNG
        // ends up there.
        File folder = ext("SkinsForMinecraft");
        assertFalse(folder.exists());
        click(view(builtIn(Skins.SKIN_DANTDM)), "Save to gallery");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        // After saving, the image viewer is asked to open the new file.
        Intent viewer = next();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(files[0]), viewer.getData());
        assertEquals("image/*", viewer.getType());
        assertSolid(DANTDM, png(viewer.getData()));
    }

    @Test
    public void shareSendsTheThreeTimesRender() throws Exception {
        Bitmap skin = skin(false);
        click(view(custom(skin, 1)), "Share");
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(ext("temporary_file.png")), stream);
        Bitmap render = SkinRender.renderBody(skin);
        // The shared image is the front render scaled by 3 without filtering; sameAs needs an
        // exact pixel match, so filtering or another factor fails.
        Bitmap large = Bitmap.createScaledBitmap(render, render.getWidth() * 3, render.getHeight() * 3, false);
        assertTrue(large.sameAs(png(stream)));
    }

    @Test
    public void submitSendsEmailChooserWithSavedPngAndLogsIt() throws Exception {
        ViewSkinActivity a = view(custom(skin(false), 4));
        select(a, R.id.action_submit_skin);
        // The neutral button of the submit dialog goes ahead; idling the looper lets posted work
        // start both intents.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = next(), saved = next(); // the gallery copy's viewer, then the chooser
        // The two intents may arrive in either order, so they are swapped when the second is the
        // chooser.
        if (saved.getAction().equals(Intent.ACTION_CHOOSER)) { Intent t = saved; saved = chooser; chooser = t; }
        assertEquals(Intent.ACTION_VIEW, saved.getAction());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The mail attachment is the very file the gallery save wrote, inside SkinsForMinecraft.
        assertEquals(saved.getData(), stream);
        assertTrue(stream.getPath().startsWith(ext("SkinsForMinecraft").getPath() + "/"));
        assertSolid(CUSTOM, png(stream));
        // The first logged event carries the skin_id that the subject line must repeat, so the
        // mail and the log name the same submission.
        FirebaseAnalytics.Event event = FirebaseAnalytics.getInstance(a).getLoggedEvents().get(0);
        assertEquals("submitted_skin_for_featured", event.getName());
        assertEquals("Skin Submission [" + event.getParams().getInt("skin_id") + "]",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void customSkinActionsHandTheSkinToMySkinsOrTheEditor() {
        Bitmap skin = skin(false);
        // Delete hands the bitmap and id 9 to MySkinsActivity, which does the removal.
        select(view(custom(skin, 9)), R.id.action_delete_skin);
        Intent delete = next();
        assertEquals(MySkinsActivity.class.getName(), delete.getComponent().getClassName());
        assertSolid(CUSTOM, delete.getParcelableExtra("DELETE_SKIN"));
        assertEquals(9, delete.getIntExtra("SKIN_ID", -1));

        // Rename goes through the dialog's text field and button, then sends the new name with the
        // bitmap and id.
        select(view(custom(skin, 9)), R.id.action_rename_skin);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Blue Guy");
        rename.findViewById(R.id.button).performClick();
        Intent renamed = next();
        assertEquals(MySkinsActivity.class.getName(), renamed.getComponent().getClassName());
        assertSolid(CUSTOM, renamed.getParcelableExtra("SKIN"));
        assertEquals(9, renamed.getIntExtra("SKIN_ID", -1));
        assertEquals("Blue Guy", renamed.getStringExtra("RENAME_SKIN"));

        ViewSkinActivity a = view(custom(skin, 9));
        // Back finishes the viewer and returns the skin to MySkinsActivity, which saves it over id
        // 9.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Intent back = next();
        assertEquals(MySkinsActivity.class.getName(), back.getComponent().getClassName());
        assertSolid(CUSTOM, back.getParcelableExtra("SKIN"));
        assertEquals(9, back.getIntExtra("SKIN_ID", -1));

        // Edit on a custom skin opens the editor directly with that skin and its id.
        click(view(custom(skin, 9)), "Edit");
        Intent edit = next();
        assertEquals(EditSkinActivity.class.getName(), edit.getComponent().getClassName());
        assertSolid(CUSTOM, edit.getParcelableExtra("SKIN"));
        assertEquals(9, edit.getIntExtra("SKIN_ID", -1));

        // Edit on a built-in skin instead asks MySkinsActivity to create a copy, with no id since
        // none exists yet.
        click(view(builtIn(Skins.SKIN_STEVE)), "Edit");
        Intent create = next();
        assertEquals(MySkinsActivity.class.getName(), create.getComponent().getClassName());
        assertSolid(STEVE, create.getParcelableExtra("CREATE_SKIN"));
        assertFalse(create.hasExtra("SKIN_ID"));
    }
}
