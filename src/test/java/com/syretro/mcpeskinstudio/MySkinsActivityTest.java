/*
 * Tests MySkinsActivity against the skins.txt store reached through CustomSkinsFile. Most tests
 * seed three skins with saveThree, then drive ViewSkinActivity to produce the intent it would
 * send. MySkinsActivity is started with that intent, and the store, read back by saved, is
 * compared with an expected string. The file is the state shared between steps, so later calls in
 * a test see the edits of earlier ones; the grid and id tests work on the store directly.
 */
package com.syretro.mcpeskinstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** MySkinsActivity, started the way ViewSkinActivity starts it, over skins.txt. */
@RunWith(RobolectricTestRunner.class)
public class MySkinsActivityTest {

    /**
     * Three distinct opaque colours, so a skin can be told apart by one pixel after a save and
     * reload.
     */
    private static final int RED = 0xFFC03030, GREEN = 0xFF30C030, BLUE = 0xFF3030C0;
    /**
     * Expected saved() text right after saveThree: ids 1, 4, 2 keep their saved order, and each
     * colour prints as Integer.toHexString gives it, e.g. 0xFFC03030 becomes ffc03030.
     */
    private static final String SAVED = "1 A ffc03030, 4 B ff30c030, 2 C ff3030c0";

    /**
     * A 64x64 bitmap of one colour, so any sampled pixel such as (10, 10) returns that colour.
     */
    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Saves three skins, ids out of order so the largest is not the last. */
    private static void saveThree() {
        // Saved in the order A, B, C with ids 1, 4, 2, so the next id the store reports must be 5,
        // one more than the largest rather than one more than the last.
        CustomSkinsFile.saveSkins(new ArrayList<>(Arrays.asList(new CustomSkin("A", solid(RED), false, 1),
                new CustomSkin("B", solid(GREEN), false, 4), new CustomSkin("C", solid(BLUE), false, 2))));
    }

    /** skins.txt as read back: "id name colour" per skin. */
    private static String saved() {
        // Reads the store afresh on each call, so the result shows what was written, not what a
        // test holds in memory.
        List<String> out = new ArrayList<>();
        for (CustomSkin s : CustomSkinsFile.getSkins()) {
            out.add(s.getCustomID() + " " + s.getName() + " " + Integer.toHexString(s.getSkin().getPixel(10, 10)));
        }
        return String.join(", ", out);
    }

    /**
     * The two extras ViewSkinActivity reads for a custom skin: the bitmap and its store id.
     */
    private static Intent viewer(int color, int id) {
        return new Intent().putExtra("CUSTOM_SKIN", solid(color)).putExtra("CUSTOM_SKIN_ID", id);
    }

    /** Opens ViewSkinActivity, does the action and opens MySkinsActivity with the intent it sent. */
    private static MySkinsActivity fromViewer(Intent view, Consumer<ViewSkinActivity> action) {
        // setup runs create, start and resume, so the menu and buttons the action uses exist
        // before it runs.
        ViewSkinActivity v = Robolectric.buildActivity(ViewSkinActivity.class, view).setup().get();
        action.accept(v);
        // The started intent is only recorded, not run, and it must target MySkinsActivity for the
        // rest of the round trip to mean anything.
        Intent sent = shadowOf(v).getNextStartedActivity();
        assertEquals(MySkinsActivity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(MySkinsActivity.class, sent).setup().get();
    }

    @Test
    public void createAddsSkinWithNextIdAndOpensEditorOnIt() {
        saveThree();
        // editSkin(null) on a built-in skin asks MySkinsActivity to create a new custom skin from
        // it.
        MySkinsActivity my = fromViewer(new Intent().putExtra("SKIN", Skins.SKIN_STEVE), v -> v.editSkin(null));

        // The new skin gets id 5 (largest 4 plus 1), the name "Skin 5" and the built-in skin's
        // pixel, and is appended after the three existing entries.
        assertEquals(SAVED + ", 5 Skin 5 ff703030", saved());
        Intent edit = shadowOf(my).getNextStartedActivity();
        assertEquals(EditSkinActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the new copy and its new id, so edits land on skin 5 rather than on the
        // built-in skin.
        assertEquals(0xFF703030, ((Bitmap) edit.getParcelableExtra("SKIN")).getPixel(10, 10));
        assertEquals(5, edit.getIntExtra("SKIN_ID", -1));
    }

    @Test
    public void editRenameAndDeleteChangeOnlyThatSkin() {
        saveThree();
        // Going back from the viewer sends its bitmap with id 1, and MySkinsActivity writes it
        // over skin 1 only; names and the other entries stay as they were.
        fromViewer(viewer(0xFF808080, 1), ViewSkinActivity::onBackPressed);
        assertEquals("1 A ff808080, 4 B ff30c030, 2 C ff3030c0", saved());

        // Renaming through the dialog also carries the viewer's bitmap, so skin 2 gets both the
        // new name and the new colour.
        fromViewer(viewer(0xFFFFFF00, 2), v -> {
            shadowOf(v).clickMenuItem(R.id.action_rename_skin);
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.editText)).setText("Hero");
            d.findViewById(R.id.button).performClick();
        });
        assertEquals("1 A ff808080, 4 B ff30c030, 2 Hero ffffff00", saved());

        // Deleting id 4 removes B and keeps the remaining entries in their order.
        fromViewer(viewer(GREEN, 4), v -> shadowOf(v).clickMenuItem(R.id.action_delete_skin));
        assertEquals("1 A ff808080, 2 Hero ffffff00", saved());
    }

    @Test
    public void gridListsSavedSkinsAndTapOpensViewerOnOne() {
        saveThree();
        // Started with no extras, the activity only lists the store.
        MySkinsActivity my = Robolectric.buildActivity(MySkinsActivity.class).setup().get();
        GridView grid = my.findViewById(R.id.gridView);

        assertEquals(3, grid.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        // Only children the grid has laid out are read; all three fit, so the names come out in
        // store order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        assertEquals(Arrays.asList("A", "B", "C"), names);

        // Position 1 is B, so the viewer must get B's green bitmap and its store id 4, not the
        // position.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent view = shadowOf(my).getNextStartedActivity();
        assertEquals(ViewSkinActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(GREEN, ((Bitmap) view.getParcelableExtra("CUSTOM_SKIN")).getPixel(10, 10));
        assertEquals(4, view.getIntExtra("CUSTOM_SKIN_ID", -1));
    }

    @Test
    public void nextIdIsOneThenLargestPlusOneAndUnknownIdOrFailedSaveUpdatesNothing() {
        // With an empty store the first id is 1.
        assertEquals(1, CustomSkinsFile.getCurrentID());
        saveThree();
        assertEquals(5, CustomSkinsFile.getCurrentID());

        List<CustomSkin> skins = CustomSkinsFile.getSkins();
        // No skin has id 3, so updateSkins returns false and the store is left unchanged.
        assertFalse(CustomSkinsFile.updateSkins(skins, new CustomSkin("X", solid(RED), false, 3)));
        assertEquals(SAVED, saved());

        // skins.txt can't be written when a folder stands in its place
        File file = new File(Environment.getExternalStorageDirectory(), "MCPESkinStudio/CustomSkins/skins.txt");
        // A folder in place of skins.txt makes the write fail; id 1 does exist, so the false
        // result below comes from the failed save and not from an unknown id.
        assertTrue(file.delete() && file.mkdir());
        assertFalse(CustomSkinsFile.updateSkins(skins, new CustomSkin("X", solid(RED), false, 1)));
    }
}
