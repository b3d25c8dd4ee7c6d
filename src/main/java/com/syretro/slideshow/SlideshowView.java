/*
 * Drives an auto-advancing image slideshow. setActivity and setup must come first, because
 * onResume uses the activity and the views that setup inflates. onResume then either loads the
 * slides or rebinds them and restarts the timer, and onPause cancels loading and stops the timer.
 * Slides are read on a background task from a JSON file on external storage, parsed by JsonReader,
 * and shown through ImageSlideAdapter with the indicator bound to the pager. A Handler posts a
 * Runnable that moves to the next page every 10000 ms and wraps back to the first; the stopSliding
 * flag halts it during a drag.
 */
package com.syretro.slideshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretro.mcpeskinstudio.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * The views on screen are the ones setup inflates and returns; this View holds their state and
 * callbacks.
 */
public class SlideshowView extends View {

    /**
     * Used as the context for building alert dialogs.
     */
    Context context;
    /**
     * Must be set through setActivity before onResume, since the loading task, the adapter and the
     * dialog's finish all use it.
     */
    Activity activity;
    public static final String ARG_ITEM_ID = "home_fragment";
    private ViewPager mViewPager;
    PageIndicator mIndicator;

    TextView imgNameTxt;
    String url = "http://featured.example/skins/featured_skins.json";
    RequestImgTaskOffline task;
    /**
     * Assigned in doInBackground on a worker thread and again in onPostExecute on the main thread.
     * Null or empty means nothing has loaded yet, which is what makes onResume start a load.
     */
    List<Slide> slides;
    String message;
    AlertDialog alertDialog;

    /**
     * Both delays are in milliseconds: 10000 ms between automatic page moves, and the same delay
     * before restarting after a touch ends.
     */
    private static final long ANIM_VIEWPAGER_DELAY = 10000;
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;

    private Handler handler;
    private Runnable animateViewPager;
    /**
     * While true, the posted Runnable neither advances the pager nor reposts itself.
     */
    boolean stopSliding = false;

    public SlideshowView(Context context) {
        super(context);
        this.context = context;
    }

    public SlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SlideshowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fills the pager, indicator and label fields first, because the listeners below are set on
     * them, and returns the inflated layout for the caller to attach.
     */
    public View setup(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slideshow_fragment, container, false);
        findViewById(rootView);
        mIndicator.setOnPageChangeListener(new PageChangeListener());
        // The indicator and the pager each get their own listener, and both update the name label
        // once scrolling goes idle.
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Only the first move of a drag stops the slideshow; stopSliding keeps
                        // later move events from removing the callback again.
                        if (handler != null && stopSliding == false) {
                            stopSliding = true;
                            handler.removeCallbacks(animateViewPager);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // On release, any pending advance is dropped and a new Runnable is posted, so
                    // the next automatic move comes a full 10000 ms after the finger lifts.
                    // runnable() creates the Handler, so handler is non-null by the postDelayed
                    // call.
                    if((slides != null) && (slides.size() != 0)) {
                        stopSliding = false;
                        if (handler != null) {
                            handler.removeCallbacks(animateViewPager);
                        }
                        runnable(slides.size());
                        handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY_USER_VIEW);
                    }
                    break;
                }
                // Stops the parent from intercepting the gesture so a horizontal swipe stays with
                // the pager; returning false still lets the pager handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        return rootView;
    }

    /**
     * Unlike View's own lookup, this takes the inflated root and searches it rather than this
     * View.
     */
    private void findViewById(View rootView) {
        mViewPager = rootView.findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        imgNameTxt = rootView.findViewById(R.id.img_name);
    }

    /**
     * Each call builds a new Handler and Runnable and overwrites both fields, capturing size for
     * the wrap-around. A later removeCallbacks reaches only what was posted after the latest call.
     */
    public void runnable(final int size) {
        handler = new Handler();
        animateViewPager = new Runnable() {
            public void run() {
                if (!stopSliding) {
                    // For example, with size 3, page 2 goes back to page 0, while pages 0 and 1
                    // move forward one with a smooth scroll.
                    if (mViewPager.getCurrentItem() == size-1) {
                        mViewPager.setCurrentItem(0);
                    } else {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    }
                    // The Runnable reposts itself, so the loop continues until stopSliding is set
                    // or the callback is removed.
                    handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
                }
            }
        };
    }

    public void onResume() {
        // Slides are loaded once; later resumes reuse them and only restart the adapter and timer.
        if(slides == null || slides.isEmpty()){
        	sendRequest();
        } else {
            mViewPager.setAdapter(new ImageSlideAdapter(activity, slides));
            mIndicator.setViewPager(mViewPager);
            imgNameTxt.setText("" + slides.get(mViewPager.getCurrentItem()).getName());
            runnable(slides.size());
            // The timer restarts here because onPause removed the pending callback.
            handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public List<Slide> getSlides() {
        return slides;
    }

    /**
     * Cancelling the task means its onPostExecute is not called, so a load that finishes after
     * pause does not bind views. Removing the callback stops the automatic advance.
     */
    public void onPause() {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(animateViewPager);
        }
    }

    /**
     * Loads slides through GetJsonObject.getJSONObject from a location string and otherwise
     * follows the same steps as RequestImgTaskOffline.
     */
    private class RequestImgTask extends AsyncTask<String, Void, List<Slide>> {

        /**
         * A weak reference, so the pending task does not keep the activity alive; onPostExecute
         * skips all UI work once the activity is gone or finishing.
         */
        private final WeakReference<Activity> activityWeakRef;

        Throwable error;

        public RequestImgTask(Activity context) {
            this.activityWeakRef = new WeakReference<Activity>(context);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Slide> doInBackground(String... location) {
            try {
                JSONObject jsonObject = getJsonObject(location[0]);
                if (jsonObject != null) {
                    boolean status = jsonObject.getBoolean(TagName.TAG_STATUS);
                    if (status) {
                        JSONObject jsonData = jsonObject.getJSONObject(TagName.TAG_DATA);
                        if (jsonData != null) {
                            slides = JsonReader.getHome(jsonData);
                        } else {
                        	message = jsonObject.getString(TagName.TAG_DATA);
                        }
                    }else{
                    	message = jsonObject.getString(TagName.TAG_DATA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return slides;
        }

        /**
         * Returns null instead of throwing when the fetch fails, which doInBackground treats as
         * nothing to load.
         */
        public JSONObject getJsonObject(String location){
            JSONObject jsonObject = null;
            try {
                jsonObject = GetJsonObject.getJSONObject(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(List<Slide> result) {
            super.onPostExecute(result);
            if (activityWeakRef.get() != null
                    && !activityWeakRef.get().isFinishing()) {
                if (error != null) {
                    // An IOException maps to the time-out text and anything else to the generic
                    // error; both dialogs finish the activity on OK.
                    if (error instanceof IOException) {
                    	message = getResources().getString(R.string.time_out);
                    	showAlertDialog(message, true);
                    } else {
                    	message = getResources().getString(R.string.error_occured);
                    	showAlertDialog(message, true);
                    }

                } else {

                    slides = result;

                    if (slides == null) {
                        // IGNORE
                        return;
                    }

                    if((slides != null) && (slides.size() != 0)) {
                        mViewPager.setAdapter(new ImageSlideAdapter(activity, slides));
                        mIndicator.setViewPager(mViewPager);
                        imgNameTxt.setText("" + slides.get(mViewPager.getCurrentItem()).getName());
                        runnable(slides.size());
                        handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
                    }else{
                        imgNameTxt.setText("Error");
                    }
                }
            }
        }
    }


    /**
     * This is the task that sendRequest starts. It reads the JSON from a local file through
     * GetJsonObject.getJSONObjectOffline and then parses and binds it the same way as
     * RequestImgTask.
     */
    private class RequestImgTaskOffline extends AsyncTask<String, Void, List<Slide>> {

        private final WeakReference<Activity> activityWeakRef;

        Throwable error;

        public RequestImgTaskOffline(Activity context) {
            this.activityWeakRef = new WeakReference<Activity>(context);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Slide> doInBackground(String... fileLocation) {
            try {
                JSONObject jsonObject = getJsonObjectOffline(fileLocation[0]);
                Log.e("TEST", jsonObject + "" + activity);
                if (jsonObject != null) {
                    boolean status = jsonObject.getBoolean(TagName.TAG_STATUS);
                    if (status) {
                        JSONObject jsonData = jsonObject.getJSONObject(TagName.TAG_DATA);
                        if (jsonData != null) {
                            slides = JsonReader.getHome(jsonData);
                        } else {
                            message = jsonObject.getString(TagName.TAG_DATA);
                        }
                    }else{
                        message = jsonObject.getString(TagName.TAG_DATA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return slides;
        }

        public JSONObject getJsonObjectOffline(String fileLocation){
            JSONObject jsonObject = null;
            try {
                jsonObject = GetJsonObject.getJSONObjectOffline(fileLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(List<Slide> result) {
            super.onPostExecute(result);
            if (activityWeakRef.get() != null
                    && !activityWeakRef.get().isFinishing()) {
                if (error != null) {
                    if (error instanceof IOException) {
                        message = getResources().getString(R.string.time_out);
                        showAlertDialog(message, true);
                    } else {
                        message = getResources().getString(R.string.error_occured);
                        showAlertDialog(message, true);
                    }

                } else {

                    slides = result;

                    if (slides == null) {
                        // IGNORE
                        return;
                    }

                    // The extra null checks on mViewPager and imgNameTxt mean a result arriving
                    // before setup has inflated the views touches neither of them.
                    if((slides != null) && (slides.size() != 0) && (mViewPager != null)) {
                        mViewPager.setAdapter(new ImageSlideAdapter(activity, slides));
                        mIndicator.setViewPager(mViewPager);
                        imgNameTxt.setText("" + slides.get(mViewPager.getCurrentItem()).getName());
                        runnable(slides.size());
                        handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
                    }else if(imgNameTxt != null){
                    	imgNameTxt.setText("Error");
                    }
                }
            }
        }
    }

    /**
     * Reads from a fixed path under the external storage root. activity must already be set,
     * because it goes into the task's weak reference and later into the adapter.
     */
    private void sendRequest() {
        task = new RequestImgTaskOffline(activity);
        task.execute(Environment.getExternalStorageDirectory() +
                "/ExampleDev/MCPESkinStudio/FeaturedSkins/featured_skins.json");
    }

    /**
     * The dialog is not cancelable, so OK is the only way to dismiss it; when finish is true, OK
     * also finishes the activity.
     */
    public void showAlertDialog(String message, final boolean finish){
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(finish){
                	activity.finish();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Only the idle scroll state matters: once a swipe or automatic advance settles, the label
     * shows the name of the page that is now current.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int pos) {

        }

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if(slides != null) {
                    imgNameTxt.setText("" + slides.get(mViewPager.getCurrentItem()).getName());
                }
            }
        }
    }
}
