package com.syretro.mcpeskinstudio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ScrollView;

import java.util.Locale;

/**
 * Dialog that shows a fixed list of colours as round swatches in a grid; tapping one hands it
 * to the listener. Each swatch carries its colour as tag (an Integer) and as content description
 * ("#AARRGGBB").
 */
public class SpectrumDialog extends DialogFragment {

    private static final int COLUMNS = 4;
    private static final int SWATCH_SIZE_DP = 48;
    private static final int SWATCH_MARGIN_DP = 6;

    /**
     * Empty until setColors is called, in which case the dialog shows an empty grid.
     */
    private int[] colors = new int[0];
    private int selectedColor = Color.BLACK;
    private boolean dismissOnColorSelected;
    private int outlineWidth;
    private OnColorSelectedListener listener;
    /**
     * Replaced each time the dialog is created, so colorClicked only updates swatches on screen.
     */
    private SwatchView[] swatches = new SwatchView[0];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        // dp to pixels: at density 2 a swatch is 96 px with a 12 px margin.
        int size = Math.round(SWATCH_SIZE_DP * density);
        int margin = Math.round(SWATCH_MARGIN_DP * density);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        // Padding plus each swatch's own margin makes the gap at the edge match the 2 x margin gap
        // between swatches.
        grid.setPadding(margin, margin, margin, margin);
        swatches = new SwatchView[colors.length];
        for (int i = 0; i < colors.length; i++) {
            SwatchView swatch = new SwatchView(context, colors[i], outlineWidth);
            // Matching is exact, alpha included. A colour listed twice gets both swatches
            // selected.
            swatch.setSelected(colors[i] == selectedColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorClicked(((SwatchView) v).color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
            swatches[i] = swatch;
        }
        // Lets a long colour list scroll inside the dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(grid);
        return new AlertDialog.Builder(context)
                .setView(scrollView)
                .create();
    }

    /**
     * Marks the colour as selected, tells the listener and, if asked to, closes the dialog.
     */
    private void colorClicked(@ColorInt int color) {
        SelectedColorChangedEvent event = new SelectedColorChangedEvent(color);
        selectedColor = event.getSelectedColor();
        for (SwatchView swatch : swatches) {
            swatch.setSelected(swatch.color == event.getSelectedColor());
        }
        if (listener != null) {
            // positiveResult is always true here.
            listener.onColorSelected(true, event.getSelectedColor());
        }
        // The listener runs before the dialog is dismissed.
        if (dismissOnColorSelected) {
            dismiss();
        }
    }

    /**
     * Told when the user picks a colour.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(boolean positiveResult, @ColorInt int color);
    }

    /**
     * Collects the dialog's settings; build() makes the dialog, which is then shown with show().
     */
    public static class Builder {
        private final Context context;
        /**
         * One instance per Builder: build() returns the same dialog each time, and later setter
         * calls still change it.
         */
        private final SpectrumDialog dialog = new SpectrumDialog();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Reads the colours from an integer array resource.
         */
        public Builder setColors(@ArrayRes int arrayRes) {
            dialog.colors = context.getResources().getIntArray(arrayRes);
            return this;
        }

        public Builder setSelectedColor(@ColorInt int selectedColor) {
            dialog.selectedColor = selectedColor;
            return this;
        }

        public Builder setDismissOnColorSelected(boolean dismissOnColorSelected) {
            dialog.dismissOnColorSelected = dismissOnColorSelected;
            return this;
        }

        /**
         * Width in pixels of the ring drawn round the selected swatch.
         */
        public Builder setOutlineWidth(int outlineWidth) {
            dialog.outlineWidth = outlineWidth;
            return this;
        }

        public Builder setOnColorSelectedListener(OnColorSelectedListener listener) {
            dialog.listener = listener;
            return this;
        }

        public SpectrumDialog build() {
            return dialog;
        }
    }

    /**
     * A filled circle of one colour with a thin grey edge, so that white shows on the dialog's
     * white background; when selected, a ring in a contrasting colour is drawn
     * inside its edge.
     */
    private static class SwatchView extends View {
        final int color;
        private final int outlineWidth;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SwatchView(Context context, @ColorInt int color, int outlineWidth) {
            super(context);
            this.color = color;
            this.outlineWidth = outlineWidth;
            setTag(color);
            // %X prints the int as unsigned hex, so opaque red 0xFFFF0000 reads "#FFFF0000".
            setContentDescription(String.format(Locale.ROOT, "#%08X", color));
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The smaller half-size keeps the circle inside a view that is not square.
            float radius = Math.min(cx, cy);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            paint.setColor(Color.GRAY);
            // Inset by half the stroke so the 1 dp grey edge is not clipped at the view's bounds.
            canvas.drawCircle(cx, cy, radius - paint.getStrokeWidth() / 2f, paint);
            // With the default outlineWidth of 0, no ring is drawn even when selected.
            if (isSelected() && outlineWidth > 0) {
                paint.setStrokeWidth(outlineWidth);
                paint.setColor(isLight(color) ? Color.BLACK : Color.WHITE);
                canvas.drawCircle(cx, cy, radius - outlineWidth / 2f, paint);
            }
        }

        /**
         * Light and see-through colours get a black ring, dark ones a white ring.
         */
        private static boolean isLight(@ColorInt int color) {
            // Integer luma on a 0 to 255 scale: pure yellow gives (255*299 + 255*587) / 1000 =
            // 225, which is light and gets a black ring. Pure red gives 76, which is dark and gets
            // a white ring.
            int brightness = (Color.red(color) * 299 + Color.green(color) * 587
                    + Color.blue(color) * 114) / 1000;
            // Alpha below 128 counts as light, whatever the RGB.
            return Color.alpha(color) < 128 || brightness > 160;
        }
    }
}
