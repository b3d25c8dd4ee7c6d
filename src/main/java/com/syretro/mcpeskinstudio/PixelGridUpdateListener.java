package com.syretro.mcpeskinstudio;

import android.graphics.Bitmap;

/**
 * Told by PixelGridView after every stroke, with the edited face bitmap.
 */
public interface PixelGridUpdateListener {
    void skinUpdated(Bitmap newSkin);
}
