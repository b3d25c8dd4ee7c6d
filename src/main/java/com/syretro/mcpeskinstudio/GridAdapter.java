/*
 * Supplies grid cells, each showing a rendered body for one skin and its name. Skin bitmaps are
 * either decoded from the raw resources listed in Skins or handed in by the caller.
 * AsyncRenderLoader makes the renders, and an LruCache keeps them, keyed by resource id for Skins
 * lists or by position for bitmap lists. getView tags each ImageView with its key, starts at most
 * one render per key, and shows steveRender until the render arrives; the loader installs its
 * result only while the tag still matches. The constructors and addMore set how many cells
 * getCount reports.
 */
package com.syretro.mcpeskinstudio;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    LayoutInflater mInflater;
    Bitmap steveRender;
    List<Skins> skinEnum;
    /**
     * Number of cells getCount reports; the Skins constructor starts it at no more than 52, and
     * addMore raises it.
     */
    int currentAmount;
    private Context mContext;
    private Bitmap steveShadow;
    private Bitmap alexShadow;
    private LruCache cache;
    List<Bitmap> skins;
    List<String> skinNames;
    /**
     * Keys whose render task has already started, so binding a cell again does not start a
     * duplicate task.
     */
    List<String> alreadyGrabbingImages;
    /**
     * Filled only by the constructor that takes it; getSkinID depends on it.
     */
    List<Integer> skinNumbers;

    public GridAdapter(Context c, List<Skins> skinEnum, LayoutInflater mInflater, Bitmap steveShadow, Bitmap alexShadow) {
        mContext = c;
        List<Bitmap> skins = new ArrayList<>();
        List<String> skinNames = new ArrayList<>();
        for (Skins s : skinEnum) {
            InputStream skinStream = c.getResources().openRawResource(s.getResourceID());
            skins.add(BitmapFactory.decodeStream(skinStream));
            try {
                skinStream.close();
            } catch (IOException e) {
            }
            skinNames.add(s.getName());
        }
        this.skins = skins;
        this.skinNames = skinNames;
        this.mInflater = mInflater;
        this.skinEnum = skinEnum;
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        // The memory class is in megabytes, so 64 gives 65536 KB and a cache limit of 8192 KB.
        int maxKb = am.getMemoryClass() * 1024;
        int limitKb = maxKb / 8;
        cache = newRenderCache(limitKb);
        setupSteve();
        alreadyGrabbingImages = new ArrayList<>();
        // Only the first 52 cells are shown at first; 120 skins start at 52.
        if (skins.size() > 51) {
            currentAmount = 52;
        } else {
            currentAmount = skins.size();
        }
        this.steveShadow = steveShadow;
        this.alexShadow = alexShadow;
    }

    public GridAdapter(Context c, List<Bitmap> skins, List<String> skinNames, LayoutInflater mInflater, Bitmap steveShadow, Bitmap alexShadow) {
        mContext = c;
        this.skins = skins;
        this.skinNames = skinNames;
        this.mInflater = mInflater;
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        int maxKb = am.getMemoryClass() * 1024;
        int limitKb = maxKb / 8;
        cache = newRenderCache(limitKb);
        setupSteve();

        alreadyGrabbingImages = new ArrayList<>();

        // Adapters built from bitmap lists show every item at once.
        currentAmount = skins.size();

        this.steveShadow = steveShadow;
        this.alexShadow = alexShadow;
    }

    public GridAdapter(Context c, List<Bitmap> skins, List<String> skinNames, List<Integer> skinNumbers, LayoutInflater mInflater, Bitmap steveShadow, Bitmap alexShadow) {
        mContext = c;
        this.skins = skins;
        this.skinNames = skinNames;
        this.skinNumbers = skinNumbers;
        this.mInflater = mInflater;
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        int maxKb = am.getMemoryClass() * 1024;
        int limitKb = maxKb / 8;
        cache = newRenderCache(limitKb);
        setupSteve();

        alreadyGrabbingImages = new ArrayList<>();

        currentAmount = skins.size();

        this.steveShadow = steveShadow;
        this.alexShadow = alexShadow;
    }

    /**
     * sizeOf measures each render in kilobytes, like the limit.
     */
    private static LruCache newRenderCache(int limitKb) {
        return new LruCache(limitKb) {
            @Override
            protected int sizeOf(Object key, Object value) {
                // A 100×160 ARGB_8888 render is 64000 bytes and counts as 62 KB, since integer
                // division rounds down.
                return ((Bitmap) value).getByteCount() / 1024;
            }
        };
    }

    public void deleteCache() {
        cache.evictAll();
    }

    public void addMore() {
        // Pages by 52 and clamps at the list size: with 120 skins, 52 becomes 104, then 120.
        if (currentAmount + 52 > skins.size()) {
            currentAmount = skins.size();
        } else {
            currentAmount += 52;
        }
    }

    public void setupSteve() {
        InputStream isSteve = mContext.getResources().openRawResource(R.raw.mhf_steve);
        Bitmap fullSkin = BitmapFactory.decodeStream(isSteve);
        try {
            isSteve.close();
        } catch (IOException e) {
        }
        // steveRender is the placeholder every cell shows while its own render is pending.
        Bitmap renderImage = SkinRender.renderBody(fullSkin);
        int width = renderImage.getWidth();
        int height = renderImage.getHeight();
        steveRender = Bitmap.createScaledBitmap(renderImage, width, height, true);
    }

    public int getSkinID(int position) {
        // position indexes skinNumbers, which only the third constructor fills.
        return skinNumbers.get(position);
    }

    /**
     * Reloads bitmaps and names from the new list and shows all of it at once. Cached renders stay
     * valid, because their keys are resource ids.
     */
    public void update(List<Skins> newSkinsList) {
        List<Bitmap> skins = new ArrayList<>();
        List<String> skinNames = new ArrayList<>();
        for (Skins s : newSkinsList) {
            InputStream skinStream = mContext.getResources().openRawResource(s.getResourceID());
            skins.add(BitmapFactory.decodeStream(skinStream));
            try {
                skinStream.close();
            } catch (IOException e) {
            }
            skinNames.add(s.getName());
        }
        this.skins = skins;
        this.skinNames = skinNames;
        this.skinEnum = newSkinsList;
        currentAmount = newSkinsList.size();
    }

    public void removeItemsFromCache(List<Skins> skinsToRemove) {
        for (Skins s : skinsToRemove) {
            if (cache.get("" + s.getResourceID()) != null) {
                // The three built-in skins always keep their renders. Removing the key from
                // alreadyGrabbingImages as well lets getView start a new render for the skin
                // later.
                if (s.getResourceID() != R.raw.skin_dantdm && s.getResourceID() != R.raw.mhf_alex && s.getResourceID() != R.raw.mhf_steve) {
                    Log.i("SKIN_FOR_MINECRAFT", "Deleted Skin from Cache: " + s.getName());
                    cache.remove("" + s.getResourceID());
                    alreadyGrabbingImages.remove("" + s.getResourceID());
                }
            }
        }
    }

    public int getCount() {
        return currentAmount;
    }

    public Object getItem(int position) {
        return skins.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // Inflate or reuse a grid item and show the skin's render and name
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        TextView textView;

        // Each item view keeps its ImageView and TextView as tags under their own ids, so a reused
        // view needs no findViewById.
        if (convertView == null) {
            if (parent != null) {
                convertView = mInflater.inflate(R.layout.grid_view_item, parent, false);
                convertView.setTag(R.id.imageView, convertView.findViewById(R.id.imageView));
                convertView.setTag(R.id.textView, convertView.findViewById(R.id.textView));
            }

        }
        assert convertView != null;
        imageView = (ImageView) convertView.getTag(R.id.imageView);
        textView = (TextView) convertView.getTag(R.id.textView);

        Bitmap bitmap = skins.get(position);

        if (skinEnum != null) {
            int i = skinEnum.get(position).getResourceID();
            // onPostExecute in AsyncRenderLoader compares against this tag before installing its
            // result.
            imageView.setTag("" + i);
            if (cache.get("" + i) == null) {
                // A task already started will fill the cache, so later binds for the same key only
                // show the placeholder.
                if (!alreadyGrabbingImages.contains("" + i)) {
                    new AsyncRenderLoader(bitmap, steveShadow, alexShadow, imageView, cache, "" + i, mContext).execute();
                    alreadyGrabbingImages.add("" + i);
                }
                // Show the Steve render until the real one is ready
                imageView.setImageBitmap(steveRender);
            } else {
                if (imageView != null) {
                    BitmapDrawable drawable = new BitmapDrawable((Bitmap) cache.get("" + i));
                    // Filtering off keeps the enlarged render's pixels sharp.
                    drawable.setAntiAlias(false);
                    drawable.setDither(false);
                    drawable.setFilterBitmap(false);
                    imageView.setImageDrawable(drawable);
                }
            }
        } else {
            // Without a Skins list, the cell position serves as the cache key.
            int i = position;
            imageView.setTag("" + i);
            if (cache.get("" + i) == null) {
                if (!alreadyGrabbingImages.contains("" + i)) {
                    new AsyncRenderLoader(bitmap, steveShadow, alexShadow, imageView, cache, "" + i, mContext).execute();
                    alreadyGrabbingImages.add("" + i);
                }
                // Show the Steve render until the real one is ready
                imageView.setImageBitmap(steveRender);
            } else {
                if (imageView != null) {
                    imageView.setImageBitmap((Bitmap) cache.get("" + i));
                }
            }
        }

        textView.setText(skinNames.get(position));
        // getLineCount is 0 until the TextView has a layout, so only text in a measured view gets
        // shortened. The text is cut to its first line minus three characters, then "..." is
        // added; a first line ending at index 14 keeps 11 characters before the dots.
        if (textView.getLineCount() > 1) {
            int lineEndIndex = textView.getLayout().getLineEnd(0);
            String text = textView.getText().subSequence(0, lineEndIndex - 3) + "...";
            textView.setText(text);
        }

        // Also covers the setImageBitmap branches, which do not turn filtering off themselves.
        imageView.getDrawable().setFilterBitmap(false);

        return convertView;
    }


}
