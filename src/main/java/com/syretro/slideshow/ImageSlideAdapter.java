/*
 * Shows one full-size ImageView page per slide, with the image decoded from a file under external
 * storage, and turns a tap on a page into an activity start. A link slide opens its url through an
 * ACTION_VIEW intent, and a pack slide opens FeaturedSkinsActivity with the pack name in the
 * "PACK_NAME" extra. The page key is the ImageView that instantiateItem adds to the container.
 * isViewFromObject and destroyItem both rely on that key being the view itself.
 */
package com.syretro.slideshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syretro.mcpeskinstudio.FeaturedSkinsActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Pages of the slideshow: each slide's image from the unpacked featured skins folder. A tap opens
 * a link slide's url or a pack slide's skin pack.
 */
public class ImageSlideAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<Slide> slides;

    public ImageSlideAdapter(Activity activity, List<Slide> slides) {
        this.activity = activity;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Slide slide = slides.get(position);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The path is the external storage root, then the fixed FeaturedSkins folder, then the
        // slide's file name. For example, an image "a.png" resolves to
        // "<root>/ExampleDev/MCPESkinStudio/FeaturedSkins/a.png".
        Bitmap bitmap = decodeSlideImage(Environment.getExternalStorageDirectory()
                + "/ExampleDev/MCPESkinStudio/FeaturedSkins/" + slide.getImageUrl());
        // A null bitmap leaves the page blank, but the page still gets its click listener. This
        // happens when the file can't be opened or BitmapFactory can't decode it.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // slide is the final local taken for this position, so each page opens its own
                // slide, not the one at the pager's current position.
                openSlide(slide);
            }
        });
        // The page must be in the container before it is returned; destroyItem later removes the
        // same view.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void openSlide(Slide slide) {
        if (slide.isLink()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(slide.getUrl())));
        } else {
            Intent intent = new Intent(activity, FeaturedSkinsActivity.class);
            // The pack screen is the same activity, opened with the pack's name in this extra.
            intent.putExtra("PACK_NAME", slide.getPackName());
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null when the file is missing or unreadable.
     */
    private static Bitmap decodeSlideImage(String path) {
        // A missing file throws FileNotFoundException, which is an IOException and so lands in the
        // catch. try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
