package com.syretro.mcpeskinstudio;

import com.syretro.MultiTouch.Drawer;

import java.util.ArrayList;

/**
 * Pixel data under edit, with the snapshots that History keeps of it. The working data is
 * always a private copy, so editing it never changes a stored snapshot.
 */
public class PixelArt {

    public ArrayList<int[]> historydata = new ArrayList<int[]>();
    public int[] workingdata;
    public Drawer drawer;

    /**
     * The caller's array is not kept, so later writes to it never reach workingdata.
     */
    public PixelArt(int[] data) {
        setData(data);
    }

    /**
     * Copies data into workingdata. The same array is reused when the length matches, so anyone
     * holding workingdata sees the new values.
     */
    public void setData(int[] data) {
        if (workingdata == null || workingdata.length != data.length) {
            workingdata = new int[data.length];
        }
        System.arraycopy(data, 0, workingdata, 0, data.length);
    }
}
