/*
 * Checks History's snapshot stack over a PixelArt's workingdata, using a Drawer whose
 * scheduleRedraw calls are counted. The trace shows add storing copies and cancel dropping unsaved
 * edits back to the last snapshot. Undo and redo step between snapshots, and each restore
 * schedules one redraw. A new add after an undo discards the redo branch.
 */
package com.syretro.MultiTouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syretro.mcpeskinstudio.PixelArt;

import org.junit.Test;

public class HistoryTest {

    /**
     * Incremented only by the test Drawer's scheduleRedraw, so it counts how many times History
     * restored data.
     */
    private int redraws;

    @Test
    public void addUndoRedoAndCancelRestoreSnapshots() {
        PixelArt art = new PixelArt(new int[]{0, 0});
        art.drawer = new Drawer() {
            @Override
            public void scheduleRedraw() {
                redraws++;
            }

            @Override
            public void scheduleUIRedraw() {
            }
        };
        History history = new History(art);
        history.add();
        // With a single snapshot there is nothing earlier to return to.
        assertFalse(history.canUndo());
        art.workingdata[0] = 5;
        history.add();
        art.workingdata[1] = 7;
        assertTrue(history.canUndo());
        assertFalse(history.canRedo());

        // Unsaved edit {5, 7} is discarded back to the latest snapshot {5, 0}.
        history.cancel();
        assertArrayEquals(new int[]{5, 0}, art.workingdata);
        history.undo();
        assertArrayEquals(new int[]{0, 0}, art.workingdata);
        assertTrue(history.canRedo());
        // Editing the restored data leaves the stored snapshot alone.
        art.workingdata[0] = 9;
        history.redo();
        assertArrayEquals(new int[]{5, 0}, art.workingdata);
        history.undo();
        assertArrayEquals(new int[]{0, 0}, art.workingdata);
        // One redraw each for cancel, undo, redo and undo gives 4; add schedules none.
        assertEquals(4, redraws);

        // A new snapshot after an undo drops the redo branch.
        art.workingdata[1] = 3;
        // Data is {0, 3} here. Adding it makes it the newest snapshot after {0, 0}, so {5, 0} can
        // no longer be redone.
        history.add();
        assertFalse(history.canRedo());
        history.undo();
        assertArrayEquals(new int[]{0, 0}, art.workingdata);
    }
}
