/*
 * A user-made skin held as a name, PNG bytes, a flag exposed as isAlexSkin, and an id. Keeping
 * bytes rather than a Bitmap lets CustomSkinsFile write the skin with Gson.
 */
package com.syretro.mcpeskinstudio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class CustomSkin {

    private String name;
    private byte[] skin;
    private boolean is3PixelSkin;
    /**
     * CustomSkinsFile.updateSkins matches entries on this id; there is no setter, so it stays
     * fixed after construction.
     */
    private int customID;

    public CustomSkin(String name, Bitmap skin, boolean is3PixelSkin, int id) {
        this.name = name;
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored and decoding returns the same
        // pixels.
        skin.compress(Bitmap.CompressFormat.PNG, 100, tmp);
        this.skin = tmp.toByteArray();
        this.is3PixelSkin = is3PixelSkin;
        customID = id;
    }

    public Bitmap getSkin() {
        // Decodes a new Bitmap on every call.
        return BitmapFactory.decodeByteArray(skin, 0, skin.length);
    }

    public String getName() {
        return name;
    }


    public boolean isAlexSkin() {
        return is3PixelSkin;
    }

    public void setSkin(Bitmap skin) {
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        skin.compress(Bitmap.CompressFormat.PNG, 100, tmp);
        this.skin = tmp.toByteArray();
    }

    public void setIsAlexSkin(boolean is3PixelSkin) {
        this.is3PixelSkin = is3PixelSkin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCustomID() {
        return customID;
    }
}
