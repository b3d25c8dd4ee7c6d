package com.syretro.mcpeskinstudio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Holds a featured skin's image, name, author and id. The image is kept as PNG bytes, as in
 * CustomSkin, so the skin can travel as Gson JSON.
 */
public class FeaturedSkin {

    private byte[] bitmap;
    private String skinName;
    private String username;

    private int skinID;

    public FeaturedSkin(byte[] bitmapIn, String skinNameIn, String usernameIn, int skinIDIn) {

        setBitmap(bitmapIn);

        skinName = skinNameIn;
        username = usernameIn;
        skinID = skinIDIn;

    }

    public FeaturedSkin(Bitmap bitmapIn, String skinNameIn, String usernameIn, int skinIDIn) {

        setBitmap(bitmapIn);
        skinName = skinNameIn;
        username = usernameIn;

        skinID = skinIDIn;

    }

    public int getSkinID() {
        return skinID;
    }

    /**
     * Decodes the PNG bytes on each call; decodeByteArray gives null when the bytes are not an
     * image.
     */
    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
    }

    public void setBitmap(byte[] bytes) {
        bitmap = bytes;
    }

    public void setBitmap(Bitmap bitmap) {
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, tmp);
        this.bitmap = tmp.toByteArray();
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
