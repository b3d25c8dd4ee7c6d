/*
 * Shows a bitmap as a zoomed, editable grid of square cells and lets touches paint, erase or
 * sample colors. setBitmap must run first, once the view has a laid-out parent. It copies the
 * bitmap's pixels into the cell array, sizes the cells from the parent and resizes the view to
 * match. onDraw paints a checkerboard background, then each cell, then grid lines. onTouchEvent
 * maps a touch to a cell, changes it according to the current Tool, and passes the rebuilt bitmap
 * to the listener given to setup; the color picker also reports to the EditSkinActivity set
 * through setContext.
 */
package com.syretro.mcpeskinstudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PixelGridView extends View {
    // num of columns and rows
    private int numColumns, numRows;
    /**
     * Parent's size, captured in setBitmap and used to pick the cell size.
     */
    int viewWidth;
    int viewHeight;
    int fullWidth, fullHeight;
    // height and width of one cell
    private int cellWidth, cellHeight;

    /**
     * One paint is reused for every fill and line; each drawing step sets its color first and
     * resets it to black afterwards.
     */
    private Paint blackPaint = new Paint();

    // colored cells
    private int cell[][];

    /**
     * Decides what onTouchEvent does with a touched cell; starts as the pencil.
     */
    Tool tool = Tool.PENCIL;
    /**
     * Receives picked colors and the switch back to the pencil, so it must be set before the color
     * picker is used.
     */
    EditSkinActivity context;

    /**
     * Called with the whole rebuilt bitmap after every pencil or eraser change, so it must be set
     * before such touches arrive.
     */
    PixelGridUpdateListener pixelGridUpdate;

    /**
     * Bitmap given to setBitmap; getImage writes the edited cells back into this same object.
     */
    Bitmap image;

    /**
     * ARGB color written by the pencil and replaced when the picker samples a cell.
     */
    public int currentColor; //Default Color Black

    /**
     * Starts with an 8 by 8 grid but no cells and a zero cell size, so onDraw shows only white
     * until setBitmap runs.
     */
    public PixelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        blackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        currentColor = Color.BLACK;
        //Setup Settings
        setNumColumns(8);
        setNumRows(8);
    }

    /**
     * The grid stays empty, with a zero cell size, until the posted setBitmap task runs on the UI
     * thread.
     */
    public PixelGridView(Context context, AttributeSet attrs, final Bitmap bitmap) {
        super(context, attrs);

        blackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        currentColor = Color.BLACK;
        //Setup Settings
        setNumColumns(numRows);
        setNumRows(numRows);
        // setBitmap reads the parent's size, so it runs once the view is attached.
        post(new Runnable() {
            @Override
            public void run() {
                setBitmap(bitmap);
            }
        });
    }

    public PixelGridView(Context context) {
        this(context, null);
    }

    /**
     * setBitmap replaces the row and column counts set just before with the bitmap's height and
     * width, and it runs immediately here, so the view must already have a laid-out parent.
     */
    public void setup(Bitmap bitmap, PixelGridUpdateListener pixelGridUpdateListener) {
        setNumColumns(numRows);
        setNumRows(numRows);
        setBitmap(bitmap);
        this.pixelGridUpdate = pixelGridUpdateListener;
    }

    public void setContext(EditSkinActivity context) {
        this.context = context;
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }

    /**
     * Copies every cell into the stored bitmap column by column and returns that same bitmap, not
     * a new one. setPixel needs the bitmap to be mutable, and each call rewrites all width ×
     * height pixels.
     */
    public Bitmap getImage () {
        for(int x = 0; x<image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setPixel(x, y, cell[x][y]);
            }
        }
        return image;
    }

    public void setBitmap(Bitmap bitmap) {
        image = bitmap;
        setNumRows(bitmap.getHeight());
        setNumColumns(bitmap.getWidth());
        // The parent's current size bounds the zoom, so it must already be measured; a zero size
        // gives zero cells and a blank view.
        View parent = (View) getParent();
        viewHeight = parent.getHeight();
        viewWidth = parent.getWidth();
        // Cells are square, sized at the smaller of parent width / 9 and parent height / 13: a
        // 1080 × 1920 parent gives 120 and 147, so 120.
        int baseWidth = viewWidth / 9;
        int baseHeight = viewHeight / 13;
        int baseSize = 0;
        if (baseWidth < baseHeight) {
            baseSize = baseWidth;
        }else{
            baseSize = baseHeight;
        }
        cellWidth = baseSize;
        cellHeight = baseSize;

        //Resize viewport to zoom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth() * baseSize, bitmap.getHeight() * baseSize);
        // With 120-pixel cells an 8 × 8 bitmap makes the view 960 × 960, centered in its
        // RelativeLayout parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        super.setLayoutParams(params);

        //import data
        cell = new int[bitmap.getWidth()][bitmap.getHeight()];
        // Cells are indexed [x][y], column first, matching getImage, onDraw and onTouchEvent.
        for(int x = 0; x < bitmap.getWidth(); x++) {
            for(int y = 0; y < bitmap.getHeight(); y++) {
                cell[x][y] = bitmap.getPixel(x, y);
            }
        }
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateDimensions();
    }

    public void setColor(int color) {
        currentColor = color;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * Only requests a redraw, and only once the grid has both columns and rows.
     */
    private void calculateDimensions() {
        if (numColumns == 0 || numRows == 0) {
            return;
        }

        invalidate();
    }

    /**
     * Measurement is left to View; the size comes from the layout parameters set in setBitmap.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);

        // A zero cell size means setBitmap has not run and cell may still be null; stopping here
        // also avoids dividing by zero below.
        if (cellWidth == 0) {
            return;
        }

        // The +1 covers a partial cell at the right and bottom edges. Each cell's background is a
        // 4 × 4 checker of quarter-cell squares in light gray and near-white.
        for (int x = 0; x < (canvas.getWidth() / cellWidth) + 1; x++) {
            for (int y = 0; y < (canvas.getHeight() / cellHeight) + 1; y++) {

                // draw background
                blackPaint.setColor(Color.LTGRAY);

                //GRAY
                //Row 1
                canvas.drawRect(cellWidth * x, cellHeight * y,
                        cellWidth * (float)(x + .25), cellHeight * (float)(y + .25), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .25), cellHeight * (float)(y + .25),
                        cellWidth * (float)(x + .5), cellHeight * (float)(y + .5), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .5), cellHeight * y,
                        cellWidth * (float)(x + .75), cellHeight * (float)(y + .25), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .75), cellHeight * (float)(y + .25),
                        cellWidth * (float)(x + 1), cellHeight * (float)(y + .5), blackPaint);
                //Row 2
                canvas.drawRect(cellWidth * x, cellHeight * (float)(y + .5),
                        cellWidth * (float)(x + .25), cellHeight * (float)(y + .75), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .25), cellHeight * (float)(y + .75),
                        cellWidth * (float)(x + .5), cellHeight * (float)(y + 1), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .5), cellHeight * (float)(y + .5),
                        cellWidth * (float)(x + .75), cellHeight * (float)(y + .75), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .75), cellHeight * (float)(y + .75),
                        cellWidth * (float)(x + 1), cellHeight * (float)(y + 1), blackPaint);

                // WHITE
                blackPaint.setColor(Color.rgb(230, 230, 230));
                //Row 1
                canvas.drawRect(cellWidth * x, cellHeight * (float)(y + .25),
                        cellWidth * (float)(x + .25), cellHeight * (float)(y + .5), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .25), cellHeight * y,
                        cellWidth * (float)(x + .5), cellHeight * (float)(y + .25), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .5), cellHeight * (float)(y + .25),
                        cellWidth * (float)(x + .75), cellHeight * (float)(y + .5), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .75), cellHeight * y,
                        cellWidth * (x + 1), cellHeight * (float)(y + .25), blackPaint);

                //Row 2
                canvas.drawRect(cellWidth * x, cellHeight * (float)(y + .75),
                        cellWidth * (float)(x + .25), cellHeight * (y + 1), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .25), cellHeight * (float)(y + .5),
                        cellWidth * (float)(x + .5), cellHeight * (float)(y + .75), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .5), cellHeight * (float)(y + .75),
                        cellWidth * (float)(x + .75), cellHeight * (y + 1), blackPaint);
                canvas.drawRect(cellWidth * (float)(x + .75), cellHeight * (float)(y + .5),
                        cellWidth * (x + 1), cellHeight * (float)(y + .75), blackPaint);

                blackPaint.setColor(Color.BLACK);

            }
        }

        if (numColumns == 0 || numRows == 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        for (int column = 0; column < numColumns; column++) {
            for (int row = 0; row < numRows; row++) {
                // transparent cells show the checkerboard, others their color
                if (cell[column][row] != Color.TRANSPARENT) {
                    blackPaint.setColor(cell[column][row]);
                    canvas.drawRect(cellWidth * column, cellHeight * row, (column + 1)*cellWidth,
                            (row + 1)*cellHeight, blackPaint);
                    blackPaint.setColor(Color.BLACK);
                }
                else {
                    // GRAY
                    blackPaint.setColor(Color.LTGRAY);
                    // A transparent cell gets a coarser 2 × 2 checker of half-cell squares in the
                    // same two shades.
                    canvas.drawRect(cellWidth * column, cellHeight * row,
                            cellWidth * (float)(column + .5), cellHeight * (float)(row + .5), blackPaint);
                    canvas.drawRect(cellWidth * (float)(column + .5), cellHeight * (float)(row + .5),
                            cellWidth * (column + 1), cellHeight * (row + 1), blackPaint);
                    // WHITE
                    blackPaint.setColor(Color.rgb(230, 230, 230));
                    canvas.drawRect(cellWidth * column, cellHeight * (float)(row + .5),
                            cellWidth * (float)(column + .5), (row + 1) * cellHeight, blackPaint);
                    canvas.drawRect(cellWidth * (float)(column + .5), cellHeight * row,
                            (column + 1) * cellWidth, cellHeight * (float)(row + .5), blackPaint);
                    blackPaint.setColor(Color.BLACK);
                }
            }
        }

        // draw vertical lines
        for (int column = 1; column < numColumns; column++) {
            blackPaint.setColor(Color.BLACK);
            canvas.drawLine(cellWidth * column, 0, cellWidth * column, height, blackPaint);
        }

        // draw horizontal lines
        for (int row = 1; row < (canvas.getHeight() / cellHeight) + 1; row++) {
            blackPaint.setColor(Color.BLACK);
            if (cellHeight * row <= canvas.getHeight()) {
                canvas.drawLine(0, cellHeight * row, width, cellHeight * row, blackPaint);
            }
        }

    }


    /**
     * ******** - TOUCH EVENT - *********
     */

    @Override public boolean onTouchEvent(MotionEvent event) {
        int column, row = 0;
        // Events at exactly x = 0 or y = 0 are ignored entirely, including the ACTION_UP handling
        // below.
        if(event.getX() != 0 && event.getY() != 0) {
            // Integer division maps the touch to a cell: with 120-pixel cells, x = 250 gives
            // column 2.
            column = ((int) (event.getX() / cellWidth));
            row = ((int) (event.getY() / cellHeight));
            // Rows and columns outside the grid are skipped, so dragging past the edge changes
            // nothing.
            if(row <= getNumRows()-1 && row > -1) {
                if (column > -1 && column <= getNumColumns() - 1) {
                    // Pencil and eraser change one cell and then rebuild the whole bitmap through
                    // getImage for the listener, once for every event, moves included.
                    if (tool == Tool.PENCIL) {
                        cell[column][row] = currentColor;
                        pixelGridUpdate.skinUpdated(getImage());
                        invalidate();
                    }
                    if (tool == Tool.ERASER) {
                        cell[column][row] = Color.TRANSPARENT;
                        pixelGridUpdate.skinUpdated(getImage());
                        invalidate();
                    }
                    if (tool == Tool.COLOR_PICKER) {
                        // Sampling a transparent cell leaves the current color unchanged.
                        if (cell[column][row] != Color.TRANSPARENT) {
                            currentColor = cell[column][row];
                            context.setColor(currentColor);
                            context.pencilPicked(null);
                        }
                    }
                }
            }
            if(event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger after sampling switches the activity back to the pencil.
                if (tool == Tool.COLOR_PICKER) {
                    context.setTool(Tool.PENCIL);
                }
            }
            if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
                invalidate();
            }
        }
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }

}
