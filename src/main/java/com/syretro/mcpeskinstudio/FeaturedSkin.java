package com.syretro.mcpeskinstudio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Holds a featured skin's image, name, author and id.
 */
public class FeaturedSkin {

    private Bitmap bitmap;
    private String skinName;
    private String username;

    private int skinID;

    public FeaturedSkin(byte[] bitmapIn, String skinNameIn, String usernameIn, int skinIDIn) {

        setBitmap(bitmapIn);
        setBitmap(bitmapIn);

        skinName = skinNameIn;
        username = usernameIn;
        skinID = skinIDIn;

    }

    public FeaturedSkin(Bitmap bitmapIn, String skinNameIn, String usernameIn, int skinIDIn) {

        bitmap = bitmapIn;
        skinName = skinNameIn;
        username = usernameIn;

        skinID = skinIDIn;

    }

    public int getSkinID() {
        return skinID;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Decodes the bytes into a bitmap; decodeByteArray gives null when the bytes are not an image.
     */
    public void setBitmap(byte[] bytes) {
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
