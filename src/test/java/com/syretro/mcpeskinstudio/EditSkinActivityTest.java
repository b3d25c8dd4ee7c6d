/*
 * Drives EditSkinActivity under Robolectric by sending synthetic touches to its PixelGridView and
 * clicking its buttons, colour dialog and part dialogs. The results are then read back from the 3D
 * preview renderer's texture, which holds the whole skin. A cell (col, row) of the grid maps to
 * pixel (faceX + col, faceY + row) of the chosen face. Each test therefore names the face's
 * top-left corner and checks the traced pixel, plus a neighbour that must stay unchanged. Every
 * helper idles the main looper after acting, because the activity posts work such as building the
 * grid after layout. The later tests cover back navigation through ViewSkinActivity into
 * MySkinsActivity's saved skins, and screen turns handled in place.
 */
package com.syretro.mcpeskinstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;

import minecraftskinrender.MinecraftSkinRenderer;
import minecraftskinrender.SkinGLSurfaceView;

/**
 * EditSkinActivity opened as MySkinsActivity opens it (SKIN bitmap, SKIN_ID), edited
 * through the grid, the toolbar buttons, the colour dialog and the part dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSkinActivityTest {
    /**
     * Colour the untouched mhf_steve pixels are expected to have; comparing against it shows a tap
     * changed only its own pixel.
     */
    private static final int STEVE = 0xFF703030;
    private static final int RED = 0xFFB71C1C; // one of R.array.editing_colors

    /**
     * Robolectric's application supplies resources, builds intents, and its shadow records
     * activities started from any screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs every task already posted to the main looper, so posted work has run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap raw(int id) {
        return BitmapFactory.decodeResource(app.getResources(), id);
    }

    /** Setup creates the menu, which builds the grid (on the body front) once the layout has a size. */
    private EditSkinActivity start(Bitmap skin) {
        Intent intent = new Intent(app, EditSkinActivity.class)
                .putExtra("SKIN", skin).putExtra("SKIN_ID", 7);
        // setup() takes the activity through create, start, resume and visible. The idle that
        // follows lets the grid size itself once the layout has a width.
        EditSkinActivity activity = Robolectric.buildActivity(EditSkinActivity.class, intent).setup().get();
        idle();
        assertTrue(grid(activity).getLayoutParams().width > 0); // cells sized from the laid-out parent
        return activity;
    }

    private static PixelGridView grid(EditSkinActivity activity) {
        return activity.findViewById(R.id.editSkin);
    }

    /** A tap (down, up) at the centre of grid cell (col, row). */
    private static void tap(EditSkinActivity activity, int col, int row) {
        PixelGridView grid = grid(activity);
        // Cell size is grid width divided by column count, also used for height. For example, 800
        // px over 8 columns is 100 px, so cell (2, 3) is tapped at (250, 350).
        float cell = grid.getLayoutParams().width / (float) grid.getNumColumns();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The arguments are downTime, eventTime, action, x, y and metaState. A DOWN followed
            // by an UP at the same point is one single-cell stroke.
            MotionEvent event = MotionEvent.obtain(0, 0, action, (col + .5f) * cell, (row + .5f) * cell, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private static MinecraftSkinRenderer renderer(EditSkinActivity activity) {
        return ((SkinGLSurfaceView) activity.findViewById(R.id.skinGlSurfaceView)).getRenderer();
    }

    private static int preview(EditSkinActivity activity, int x, int y) {
        // The texture is the full skin bitmap, so x and y here are skin coordinates, not grid
        // cells.
        return renderer(activity).getTexture().getPixel(x, y);
    }

    private static void click(EditSkinActivity activity, int id) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails the test.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** Clicks the toolbar button with this text (the layout gives it android:onClick, no id). */
    private static void clickButton(EditSkinActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.actionHolder).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // If no view matches, found.get(0) throws and the test fails.
        assertTrue(found.get(0).performClick());
        idle();
    }

    private static void clickInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(id).performClick());
        idle();
        // Each part dialog dismisses itself after one choice; the next choice opens a new dialog,
        // which becomes the latest.
        assertFalse(dialog.isShowing());
    }

    /** Clicks the row showing this text in the latest list dialog. */
    private static void pickInLatestList(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        int position = -1;
        // There is no break, so the last row with this text wins; -1 remains when nothing matches.
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                position = i;
            }
        }
        assertTrue(text, position >= 0);
        // Simulates a row click with no row view and the position reused as the item id.
        list.performItemClick(null, position, position);
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pencilStrokePaintsTheBodyFrontOfTheSkinAndThePreview() {
        EditSkinActivity activity = start(raw(R.raw.mhf_steve));
        // 8 by 12 is the size of the body front face, the face chosen before any choice is made.
        assertEquals(8, grid(activity).getNumColumns());
        assertEquals(12, grid(activity).getNumRows());
        assertFalse(renderer(activity).isSlim());

        // Cell (2, 3) of the body front at (20, 20) is pixel (22, 23); the two neighbours checked
        // next must keep their colour.
        tap(activity, 2, 3);

        // body front starts at (20, 20)
        assertEquals(Color.BLACK, preview(activity, 22, 23));
        assertEquals(STEVE, preview(activity, 21, 23));
        assertEquals(STEVE, preview(activity, 22, 22));
    }

    @Test
    public void aGridMadeWithItsBitmapSizesItselfOnceAttached() {
        EditSkinActivity activity = start(raw(R.raw.mhf_steve));
        // A grid built from a 4-column bitmap instead of the layout's attributes.
        PixelGridView made = new PixelGridView(activity, null, Bitmap.createBitmap(4, 12, Bitmap.Config.ARGB_8888));
        ((ViewGroup) grid(activity).getParent()).addView(made);
        idle();
        assertEquals(4, made.getNumColumns());
        // It matches the main grid's cell size: 4 columns of (width / 8) each.
        assertEquals(4 * grid(activity).getLayoutParams().width / 8, made.getLayoutParams().width);
    }

    @Test
    public void eraserClearsAPixelAndThePickerTakesAColourThenGoesBackToThePencil() {
        EditSkinActivity activity = start(raw(R.raw.mhf_steve));
        click(activity, R.id.buttonErase);
        // Erasing cell (1, 1) of the body front clears pixel (21, 21).
        tap(activity, 1, 1);
        assertEquals(Color.TRANSPARENT, preview(activity, 21, 21));

        // a transparent cell is not picked: the pencil stays black
        click(activity, R.id.buttonPickColor);
        tap(activity, 1, 1);
        assertEquals(Color.BLACK, grid(activity).getCurrentColor());

        click(activity, R.id.buttonPickColor);
        tap(activity, 5, 5);
        // Cell (5, 5) is untouched skin, so picking it makes STEVE the current colour.
        assertEquals(STEVE, grid(activity).getCurrentColor());
        // With no further button click, this tap paints in the picked colour, showing the picker
        // handed back to the pencil.
        tap(activity, 1, 1);
        assertEquals(STEVE, preview(activity, 21, 21));
    }

    @Test
    public void colourChosenInTheDialogBecomesThePencilColour() {
        EditSkinActivity activity = start(raw(R.raw.mhf_steve));
        click(activity, R.id.fab);
        // The colour dialog is a DialogFragment added under the tag "tag".
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        View swatches = fragment.getDialog().getWindow().getDecorView();
        // Each swatch is tagged with its colour int; the current pencil colour, black at start, is
        // the selected one.
        assertTrue(swatches.findViewWithTag(Color.BLACK).isSelected());
        View red = swatches.findViewWithTag(RED);
        assertEquals("#FFB71C1C", red.getContentDescription());

        assertTrue(red.performClick());
        idle();

        // After the choice the dialog is either gone or no longer showing.
        assertFalse(fragment.getDialog() != null && fragment.getDialog().isShowing());
        // The floating button's tint shows the new pencil colour.
        assertEquals(RED, activity.findViewById(R.id.fab).getBackgroundTintList().getDefaultColor());
        // Cell (0, 11) is the bottom-left of the body front, (20 + 0, 20 + 11).
        tap(activity, 0, 11);
        assertEquals(RED, preview(activity, 20, 31));
    }

    @Test
    public void thumbnailsChooseLayerPartAndFaceAndTurnThePreview() {
        EditSkinActivity activity = start(raw(R.raw.mhf_steve));
        // The thumbnails are chosen in a fixed order: layer (body or overlay), then part, then
        // face.
        clickButton(activity, "Parts");
        clickInLatestDialog(R.id.imageViewBody);
        clickInLatestDialog(R.id.imageViewLeftLeg);
        clickInLatestDialog(R.id.imageViewTop);

        // left leg top: (4, 16), 4x4
        assertEquals(4, grid(activity).getNumColumns());
        assertEquals(4, grid(activity).getNumRows());
        // Cell (1, 2) of the face at (4, 16) is pixel (5, 18).
        tap(activity, 1, 2);
        assertEquals(Color.BLACK, preview(activity, 5, 18));
        // The body front is unchanged, so the stroke went only into the chosen face.
        assertEquals(STEVE, preview(activity, 21, 21));
        MinecraftSkinRenderer.SkinCharacter character = renderer(activity).mCharacter;
        // Tilting the model 60 degrees brings the top of the leg into view; every arm, head and
        // body layer is hidden.
        assertEquals(60f, character.getXRotation(), 0f);
        assertEquals(EnumSet.of(BodyPart.HEAD, BodyPart.HAT, BodyPart.BODY, BodyPart.JACKET,
                BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM, BodyPart.LEFT_SLEEVE, BodyPart.RIGHT_SLEEVE),
                character.getHiddenParts());

        clickButton(activity, "Parts");
        clickInLatestDialog(R.id.imageViewOverlay);
        clickInLatestDialog(R.id.imageViewHead);
        clickInLatestDialog(R.id.imageViewBack);
        // hat back: (56, 8), 8x8
        tap(activity, 7, 7);
        assertEquals(Color.BLACK, preview(activity, 63, 15));
        // Turning 180 degrees shows the back. Choosing a head face clears the tilt and shows every
        // part again.
        assertEquals(180f, character.getYRotation(), 0f);
        assertEquals(0f, character.getXRotation(), 0f);
        assertTrue(character.getHiddenParts().isEmpty());
    }

    @Test
    public void listsChooseAnOverlayFaceByName() {
        EditSkinActivity activity = start(raw(R.raw.mhf_steve));
        clickButton(activity, "List");
        // A list pick is two steps: the part by name, then the face in a second list.
        pickInLatestList("Body Overlay");
        pickInLatestList("Right");

        // jacket right: (28, 36), 4x12
        assertEquals(4, grid(activity).getNumColumns());
        // Cell (3, 1) of the face at (28, 36) is pixel (31, 37).
        tap(activity, 3, 1);
        assertEquals(Color.BLACK, preview(activity, 31, 37));
        MinecraftSkinRenderer.SkinCharacter character = renderer(activity).mCharacter;
        // Turning 90 degrees, with the right arm and sleeve hidden, leaves the right side of the
        // body in view.
        assertEquals(90f, character.getYRotation(), 0f);
        assertEquals(EnumSet.of(BodyPart.RIGHT_ARM, BodyPart.RIGHT_SLEEVE), character.getHiddenParts());
    }

    @Test
    public void listsOnASlimSkinEditTheThreePixelArmFaces() {
        EditSkinActivity activity = start(raw(R.raw.mhf_alex));
        // mhf_alex is detected as a slim skin, with 3-pixel-wide arms.
        assertTrue(renderer(activity).isSlim());

        clickButton(activity, "List");
        pickInLatestList("Alex Left Arm Overlay");
        pickInLatestList("Front");
        // alex left sleeve front: (44, 36), 3x12
        assertEquals(3, grid(activity).getNumColumns());
        // Cell (2, 1) of the face at (44, 36) is pixel (46, 37).
        tap(activity, 2, 1);
        assertEquals(Color.BLACK, preview(activity, 46, 37));

        // the classic "Left Arm" on a slim skin edits the slim faces: its back is at (51, 20)
        clickButton(activity, "List");
        pickInLatestList("Left Arm");
        pickInLatestList("Back");
        assertEquals(3, grid(activity).getNumColumns());
        tap(activity, 0, 1);
        assertEquals(Color.BLACK, preview(activity, 51, 21));
        // Pixel (50, 21) sits just left of the slim back face and must match the original skin.
        assertEquals(raw(R.raw.mhf_alex).getPixel(50, 21), preview(activity, 50, 21));
    }

    @Test
    public void everyPartInTheListOpensItsSixFacesInAnyLocale() {
        EditSkinActivity activity = start(raw(R.raw.mhf_steve));
        clickButton(activity, "List");
        ListView parts = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The part list has one row per BodyPart constant.
        assertEquals(BodyPart.values().length, parts.getCount());
        // In this locale case conversion changes the letter i. Running every part under it checks
        // that each part still reaches its six faces.
        Locale.setDefault(new Locale("tr", "TR")); // upper-cases "i" to a dotted capital
        for (int i = 0; i < parts.getCount(); i++) {
            // Clicking a part row opens a new faces dialog, which is the latest one read just
            // below.
            parts.performItemClick(null, i, i);
            ListView faces = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
            assertEquals(Arrays.asList("Front", "Right", "Back", "Left", "Top", "Bottom"),
                    Arrays.asList(faces.getItemAtPosition(0), faces.getItemAtPosition(1),
                            faces.getItemAtPosition(2), faces.getItemAtPosition(3),
                            faces.getItemAtPosition(4), faces.getItemAtPosition(5)));
        }
    }

    @Test
    public void backHandsTheEditToViewSkinWhoseBackSavesItInMySkins() {
        Bitmap skin = raw(R.raw.mhf_steve);
        // The stored entry carries id 7, the same SKIN_ID the editor is started with, so the saved
        // skin checked later is this entry.
        CustomSkinsFile.saveSkins(new ArrayList<>(Arrays.asList(new CustomSkin("Mine", skin, false, 7))));
        EditSkinActivity activity = start(skin);
        tap(activity, 2, 3);

        // Back finishes the editor and starts ViewSkinActivity with the edited bitmap and the same
        // id.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewSkinActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(7, view.getIntExtra("CUSTOM_SKIN_ID", -1));
        assertEquals(Color.BLACK, ((Bitmap) view.getParcelableExtra("CUSTOM_SKIN")).getPixel(22, 23));

        ViewSkinActivity viewer = Robolectric.buildActivity(ViewSkinActivity.class, view).setup().get();
        viewer.onBackPressed();
        Intent mySkins = shadowOf(app).getNextStartedActivity();
        assertEquals(MySkinsActivity.class.getName(), mySkins.getComponent().getClassName());
        // The saved skins are read only after MySkinsActivity is set up with the intent from the
        // viewer.
        Robolectric.buildActivity(MySkinsActivity.class, mySkins).setup();

        CustomSkin saved = CustomSkinsFile.getSkins().get(0);
        assertEquals(7, saved.getCustomID());
        assertEquals(Color.BLACK, saved.getSkin().getPixel(22, 23));
        // Only the tapped pixel differs from the original skin.
        assertEquals(STEVE, saved.getSkin().getPixel(21, 23));
    }

    /** Like start, but keeps the controller so the screen can be turned. */
    private ActivityController<EditSkinActivity> startTurnable() {
        // Unlike start, this does not idle, so a turn can happen before the grid's delayed work
        // has run.
        Intent intent = new Intent(app, EditSkinActivity.class)
                .putExtra("SKIN", raw(R.raw.mhf_steve)).putExtra("SKIN_ID", 7);
        return Robolectric.buildActivity(EditSkinActivity.class, intent).setup();
    }

    @Test
    public void turningBeforeAnyChoiceKeepsTheBodyFront() {
        ActivityController<EditSkinActivity> controller = startTurnable();
        // "+land" adds the landscape qualifier to the current configuration.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        tap(controller.get(), 0, 0);
        // Cell (0, 0) of the body front at (20, 20); the default face survives the turn.
        assertEquals(Color.BLACK, preview(controller.get(), 20, 20));
    }

    @Test
    public void turningTheScreenKeepsTheEditAndTheFaceChosen() {
        ActivityController<EditSkinActivity> controller = startTurnable();
        EditSkinActivity activity = controller.get();
        clickButton(activity, "List");
        pickInLatestList("Left Leg");
        pickInLatestList("Front");
        tap(activity, 1, 1);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // the face is loaded again 20 ms later, once the new grid has its size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        // The same instance is kept, so the activity handled the configuration change itself
        // rather than being recreated.
        assertSame(activity, controller.get());
        // The grid's parent is wider in landscape; the face must be laid out again at the new
        // size.
        assertTrue(((View) grid(activity).getParent()).getWidth() > 320);
        assertEquals(4, grid(activity).getNumColumns());
        tap(activity, 2, 2);
        // left leg front: (4, 20)
        assertEquals(Color.BLACK, preview(activity, 5, 21));
        assertEquals(Color.BLACK, preview(activity, 6, 22));
        assertEquals(STEVE, preview(activity, 21, 21));

        // a face chosen by thumbnails and the eraser stay too, when the menu is built again
        clickButton(activity, "Parts");
        clickInLatestDialog(R.id.imageViewBody);
        clickInLatestDialog(R.id.imageViewHead);
        clickInLatestDialog(R.id.imageViewBack);
        click(activity, R.id.buttonErase);
        // "port" replaces the qualifiers, turning the screen back to portrait.
        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange();
        // Rebuilding the menu builds the grid again; the chosen face and the eraser must survive
        // that too.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        tap(activity, 1, 1);
        // head back: (24, 8)
        assertEquals(Color.TRANSPARENT, preview(activity, 25, 9));
        assertEquals(Color.BLACK, preview(activity, 5, 21));
    }
}
