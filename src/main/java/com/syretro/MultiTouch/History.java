/*
 * Undo and redo over pixel snapshots stored in art.historydata, with position marking the snapshot
 * currently shown. add copies art.workingdata onto the end of that list. undo, redo and cancel
 * load a snapshot through art.setData and ask art.drawer for a redraw when one is attached. cancel
 * needs at least one earlier add, because it reads the entry at position without a check.
 */
package com.syretro.MultiTouch;

import com.syretro.mcpeskinstudio.PixelArt;

import java.util.ArrayList;

public class History {
	public static final int MAX_HISTORY=200;
	private PixelArt art;
	private int position=0;
	public History(PixelArt art) {
		this.art=art;
	}
	public void cancel() {
		final ArrayList<int[]> history=art.historydata;
		final int[] data=history.get(position);
		art.setData(data);
		if (art.drawer!=null) art.drawer.scheduleRedraw();
	}
	public void add() {
		final int[] curdata=new int[art.workingdata.length];
		System.arraycopy(art.workingdata,0,curdata,0,art.workingdata.length);
		final ArrayList<int[]> history=art.historydata;
		while (position<history.size()-1) history.remove(history.size()-1);
		history.add(curdata);
		while (history.size()>MAX_HISTORY) history.remove(0);
		position=history.size()-1;
	}
	public void undo() {
		if (!canUndo()) return;
		final ArrayList<int[]> history=art.historydata;
		final int[] data=history.get(position-1);
		art.setData(data);
		position--;
		if (art.drawer!=null) art.drawer.scheduleRedraw();
	}
	public void redo() {
		if (!canRedo()) return;
		final ArrayList<int[]> history=art.historydata;
		final int[] data=history.get(position+1);
		art.setData(data);
		position++;
		if (art.drawer!=null) art.drawer.scheduleRedraw();
	}
	public boolean canUndo() {
		return position>=1;
	}
	public boolean canRedo() {
		final ArrayList<int[]> history=art.historydata;
		return position<history.size()-1;
	}
}
