/*
 * Runs the splash screen, the featured screen's slideshow and skin grid, the favourites file and a
 * pack screen under Robolectric. The featured content lives in a folder on external storage. Tests
 * either let the splash screen fill it or unpack the bundled zip into it directly with unpack().
 * Work that finishes off the main thread is awaited with waitFor, which polls a condition while
 * idling the main looper. Grid rows, captions and started intents are read straight from the views
 * and the shadow application. Previews are checked by drawing a view into a bitmap and searching
 * its pixels for a colour.
 */
package com.syretro.mcpeskinstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import minecraftskinrender.MinecraftSkinRenderer;
import minecraftskinrender.SkinGLSurfaceView;

/** Splash, featured slideshow, built-in grid, favourites, featured pack. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedSkinsActivityTest {

    private static File dir() {
        // This is the folder ImageSlideAdapter reads slide images from.
        return new File(Environment.getExternalStorageDirectory(), "ExampleDev/MCPESkinStudio/FeaturedSkins");
    }

    private static void unpack() {
        // Puts the feed JSON and slide images in place without running the splash screen.
        Decompress.unzipFromAssets(RuntimeEnvironment.getApplication(), "raw/featured_skins.zip", dir().getPath());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The wait is at most 200 polls of 50 ms, about 10 seconds. Idling after each sleep lets
        // results posted back to the main thread run before the next check.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    private static Intent nextStarted() {
        // Each call consumes one recorded intent and returns null once none is left, so a test
        // reads each start once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static FeaturedSkinsActivity open(String pack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturedSkinsActivity.class);
        // Without PACK_NAME the main featured screen opens; with it, the screen shows that pack.
        if (pack != null) intent.putExtra("PACK_NAME", pack);
        return Robolectric.buildActivity(FeaturedSkinsActivity.class, intent).setup().get();
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.gridView);
    }

    private static String caption(Activity a) {
        return ((TextView) a.findViewById(R.id.img_name)).getText().toString();
    }

    private static Intent tap(GridView g, int position) {
        // Runs the grid's item click listener and returns the activity it started.
        g.performItemClick(g.getChildAt(position), position, 0);
        return nextStarted();
    }

    private static String name(GridView g, int child) {
        return ((TextView) g.getChildAt(child).findViewById(R.id.textView)).getText().toString();
    }

    private static Menu menu(Activity a) {
        // The PopupMenu only supplies an empty Menu for the activity to fill, as the options menu
        // would be filled.
        Menu menu = new PopupMenu(a, a.findViewById(R.id.gridView)).getMenu();
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    private static Bitmap draw(View v) {
        // The view must already be laid out: createBitmap fails for a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static boolean shows(View v, int colour) {
        Bitmap b = draw(v);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Only an exact ARGB match counts; any single pixel is enough.
        return Arrays.stream(px).anyMatch(p -> p == colour);
    }

    @Test
    public void splashUnpacksOnceAndOpensFeaturedScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it saw, since consuming it a second time would
        // return null.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(FeaturedSkinsActivity.class.getName(), next[0].getComponent().getClassName());
        waitFor(splash::isFinishing);
        File feed = new File(dir(), "featured_skins.json");
        assertTrue(new File(dir(), "FeatSkins/feat_skins.txt").isFile());
        assertTrue(feed.length() > 0);

        // The feed is overwritten and the splash screen runs again. The feed still reading
        // "changed" afterwards shows the splash screen did not unpack a second time.
        Files.write(feed.toPath(), "changed".getBytes());
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> nextStarted() != null);
        assertEquals("changed", new String(Files.readAllBytes(feed.toPath())));
    }

    @Test
    public void slideshowShowsFeedAndSlidesOpenPackOrLink() throws Exception {
        unpack();
        FeaturedSkinsActivity a = open(null);
        // The caption appears once the feed has loaded; the first slide's is "Heroes Pack".
        waitFor(() -> "Heroes Pack".equals(caption(a)));
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        // A drawable is set only when the slide image was decoded from the unpacked folder.
        assertNotNull(((ImageView) currentPage(pager)).getDrawable());
        currentPage(pager).performClick();
        Intent pack = nextStarted();
        assertEquals(FeaturedSkinsActivity.class.getName(), pack.getComponent().getClassName());
        assertEquals("Heroes", pack.getStringExtra("PACK_NAME"));

        // a touch that ends without a drag restarts the timer: still one step per 10 s
        shadowOf(pager).getOnTouchListener().onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, pager.getCurrentItem());
        // The 9 seconds already waited plus this 1 second make 10, one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        // the page slides as the screen draws; the caption follows once it settles
        for (int i = 0; i < 20 && !"Mobs Pack".equals(caption(a)); i++) {
            draw(a.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Mobs Pack", caption(a));

        // The third slide is a link slide, so its tap starts ACTION_VIEW with the slide's url as
        // data.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        currentPage(pager).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/skins", link.getDataString());
    }

    /** The page the pager shows is the child scrolled to its left edge. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    @Test
    public void slideshowWithoutSlidesSaysError() throws Exception {
        dir().mkdirs();
        // The feed is valid but its slides list is empty.
        Files.write(new File(dir(), "featured_skins.json").toPath(),
                "{\"status\":true,\"data\":{\"slides\":[]}}".getBytes());
        ActivityController<FeaturedSkinsActivity> c = Robolectric.buildActivity(FeaturedSkinsActivity.class).setup();
        FeaturedSkinsActivity a = c.get();
        waitFor(() -> "Error".equals(caption(a)));
        ((TextView) a.findViewById(R.id.img_name)).setText("");
        // Pausing and resuming sets "Error" again after the caption was cleared, so resuming loads
        // the feed again.
        c.pause().resume();
        waitFor(() -> "Error".equals(caption(a)));
    }

    @Test
    public void gridShowsBatchesGrowsAtEndAndOpensSkin() {
        GridView g = grid(open(null));
        // Batches are 52 skins; selecting the last item loads the next batch, giving 104.
        assertEquals(52, g.getAdapter().getCount());
        g.setSelection(51);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(104, g.getAdapter().getCount());
        for (int i = 0; i < 30; i++) {
            g.setSelection(g.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Thirty more rounds are enough to load every Skins constant.
        assertEquals(Skins.values().length, g.getAdapter().getCount());

        Intent view = tap(g, 3);
        assertEquals(ViewSkinActivity.class.getName(), view.getComponent().getClassName());
        // A grid position maps to the Skins constant at the same index, sent as the "SKIN" extra.
        assertEquals(Skins.values()[3], view.getSerializableExtra("SKIN"));
    }

    @Test
    public void gridPreviewsShowEachSkinsColour() throws Exception {
        GridView g = grid(open(null));
        // Previews draw asynchronously. Each child must show its own skin's colour, and the first
        // must not show the second's.
        waitFor(() -> shows(g.getChildAt(0), 0xFF303030) && shows(g.getChildAt(1), 0xFF403030));
        assertFalse(shows(g.getChildAt(0), 0xFF403030));
    }

    @Test
    public void favouritesMenuSwitchesGridToFavouritesAndBack() {
        // Favourites are saved in this order, so the favourites grid must list them the same way.
        FavoriteSkinsFile.saveSkins(Arrays.asList(Skins.SKIN_ALEX, Skins.SKIN_0));
        FeaturedSkinsActivity a = open(null);
        GridView g = grid(a);
        Menu menu = menu(a);
        assertTrue(menu.findItem(R.id.action_favorites).isVisible());

        assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.action_favorites)));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two saved favourites appear, in saved order.
        assertEquals(2, g.getAdapter().getCount());
        assertEquals(Skins.SKIN_ALEX.getName(), name(g, 0));
        assertEquals(Skins.SKIN_0, tap(g, 1).getSerializableExtra("SKIN"));

        // Choosing the item again switches back to the full grid, where positions follow Skins
        // order.
        a.onOptionsItemSelected(menu.findItem(R.id.action_favorites));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Skins.SKIN_DANTDM.getName(), name(g, 0));
        assertEquals(Skins.SKIN_0, tap(g, 1).getSerializableExtra("SKIN"));
        assertEquals(Skins.values()[2], tap(g, 2).getSerializableExtra("SKIN"));
    }

    @Test
    public void favouritesDropUnknownAndNullEntriesAndAnEmptyFileHoldsNone() throws Exception {
        File favs = new File(Environment.getExternalStorageDirectory(), "MCPESkinStudio/FavoriteSkins");
        favs.mkdirs();
        Files.write(new File(favs, "favoriteSkins.txt").toPath(),
                "[\"NO_SUCH_SKIN\",null,\"SKIN_STEVE\"]".getBytes());
        assertEquals(Arrays.asList(Skins.SKIN_STEVE), FavoriteSkinsFile.loadFavorites());
        // An empty file yields an empty list.
        Files.write(new File(favs, "favoriteSkins.txt").toPath(), new byte[0]);
        assertTrue(FavoriteSkinsFile.loadFavorites().isEmpty());
    }

    @Test
    public void packScreenShowsPackAndOpensFeaturedSkin() {
        unpack();
        FeaturedSkinsActivity a = open("Heroes");
        GridView g = grid(a);
        assertEquals("Heroes", a.getTitle().toString());
        // The pack screen has the pack name as its title and no favourites item.
        assertFalse(menu(a).findItem(R.id.action_favorites).isVisible());
        assertEquals(3, g.getAdapter().getCount());
        // The pack's skins are listed in the order the unpacked pack gives them.
        assertEquals(Arrays.asList("Knight", "Wizard", "Ranger"),
                Arrays.asList(name(g, 0), name(g, 1), name(g, 2)));

        Intent view = tap(g, 2);
        assertEquals(ViewSkinActivity.class.getName(), view.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(ViewSkinActivity.class, view).setup().get();
        MinecraftSkinRenderer r = ((SkinGLSurfaceView) viewer.findViewById(R.id.skinGlSurfaceView)).getRenderer();
        Bitmap tex = r.getTexture();
        // The viewer's texture is a 64x64 skin, the size the pack skin is converted to.
        assertEquals(64, tex.getWidth());
        assertEquals(64, tex.getHeight());
        assertEquals(0xFF27AE61, tex.getPixel(44, 20));
        // convertSkin mirrors the arm and leg into the lower half
        assertEquals(0xFF27AE61, tex.getPixel(36, 52));
        assertEquals(0xFF27AE61, tex.getPixel(20, 52));
    }
}
