/*
 * Draws one dot per page of a ViewPager's adapter, filling the dot of the selected page.
 * setViewPager makes this view the pager's page-change listener and reads the starting page. Every
 * pager event is then passed on to the listener given through setOnPageChangeListener, if any.
 * Only onPageSelected changes what is drawn. The measured size comes from the page count, a dot
 * radius of 4 dp and a spacing of three radii between dot centres.
 */
package com.syretro.slideshow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page: the current page's dot filled, the others outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final int DOT_COLOR = 0xFF555555;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: 4 dp, so 8 px at density 2.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(DOT_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(DOT_COLOR);
        // The ring is at least 1 px wide even on screens with density below 1.
        strokePaint.setStrokeWidth(Math.max(1, density));
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener already on the pager; other code must register through this
        // class's setOnPageChangeListener to still get events.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setViewPager runs first because setCurrentItem needs viewPager to be set.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // currentPage is not set here; it changes when the pager reports the selection through
        // onPageSelected.
        viewPager.setCurrentItem(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected page changes the drawing, so this is the one callback that redraws.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float margin = strokePaint.getStrokeWidth();
        // Each dot is 2r wide with a gap of r between them, plus the stroke width on each side.
        // For example, 3 pages with r = 8 and a stroke of 2 give 48 + 16 + 4 = 68 px before
        // padding. The max with 0 keeps zero pages from giving a negative width.
        int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + Math.max(0, count * 2 * radius + (count - 1) * radius) + 2 * margin);
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * margin);
        // resolveSize lets the parent's exact or maximum size override the wanted one.
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // currentPage is clamped into range in case the adapter now has fewer pages than when it
        // was stored.
        int current = Math.max(0, Math.min(currentPage, count - 1));
        float spacing = 3 * radius;
        float rowWidth = (count - 1) * spacing;
        // Centres the row of dot centres. For example, a width of 100 with no padding and 3 dots
        // 24 px apart gives centres at 26, 50 and 74.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The outline is pulled in by half the stroke width, so an outlined dot's outer edge lines
        // up with a filled dot's edge.
        float outlineRadius = radius - strokePaint.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float centerX = left + i * spacing;
            if (i == current) {
                canvas.drawCircle(centerX, centerY, radius, fillPaint);
            } else {
                canvas.drawCircle(centerX, centerY, outlineRadius, strokePaint);
            }
        }
    }
}
