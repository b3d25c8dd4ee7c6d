/*
 * Renders a skin into an ImageView off the UI thread. doInBackground draws the body with
 * SkinRender, adds a border, enlarges the image and can lay a shadow over it, then stores the
 * result in the shared cache. onPostExecute runs on the UI thread and installs the render only if
 * the view still exists and still carries this task's key as its tag. The constructors differ only
 * in whether they supply the cache and the shadows; whichever is absent is skipped.
 */
package com.syretro.mcpeskinstudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class AsyncRenderLoader extends AsyncTask<Integer, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    Bitmap fullSkin;
    Bitmap steveShadow;
    Bitmap alexShadow;
    LruCache cache;
    String keyToUse;
    Context mContext;
    private int data = 0;

    public AsyncRenderLoader(Bitmap originalSkin, Bitmap steveShadow, Bitmap alexShadow, ImageView imageView, LruCache cache, String keyToUse, Context context) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        fullSkin = originalSkin;
        this.cache = cache;
        this.keyToUse = keyToUse;
        mContext = context;
        this.steveShadow = steveShadow;
        this.alexShadow = alexShadow;
    }
    public AsyncRenderLoader(Bitmap originalSkin, Bitmap steveShadow, Bitmap alexShadow, ImageView imageView, String keyToUse, Context context) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        fullSkin = originalSkin;
        this.keyToUse = keyToUse;
        mContext = context;
        this.steveShadow = steveShadow;
        this.alexShadow = alexShadow;
    }
    /**
     * Leaves the cache and both shadows null, so this render gets no shadow and is not cached.
     */
    public AsyncRenderLoader(Bitmap originalSkin, ImageView imageView, String keyToUse, Context context) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        fullSkin = originalSkin;
        this.keyToUse = keyToUse;
        mContext = context;
    }

    // Render the skin in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {
        boolean isSteveSkin = SkinRender.isSteveSkin(fullSkin);
        Bitmap renderImage = SkinRender.addBorder(SkinRender.renderBody(fullSkin),1);
        // Enlarges fivefold without filtering to keep hard pixel edges, so a 20×32 render becomes
        // 100×160.
        renderImage = Bitmap.createScaledBitmap(renderImage, renderImage.getWidth() * 5, renderImage.getHeight() * 5, false);
        // A shadow is drawn only when both shadow bitmaps are given; isSteveSkin picks which one.
        if (steveShadow != null && alexShadow != null) {
            if (isSteveSkin) {
                renderImage = SkinRender.drawShadow(renderImage, steveShadow);
            } else {
                renderImage = SkinRender.drawShadow(renderImage, alexShadow);
            }
        }
        if (cache != null) {
            // Stored under keyToUse so GridAdapter.getView can later show the render without
            // starting another task.
            cache.put(keyToUse, renderImage);
        }
        return renderImage;
    }

    // Once complete, see if ImageView is still around and set skin render to it.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null && keyToUse != null) {
                if (imageView.getTag() != null) {
                    // Grid cells are reused, so the tag may now name a different skin; in that
                    // case this render is dropped instead of showing in the wrong cell.
                    if (imageView.getTag().equals(keyToUse)) {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        drawable.setAntiAlias(false);
                        drawable.setDither(false);
                        drawable.setFilterBitmap(false);
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
        }
    }

}
