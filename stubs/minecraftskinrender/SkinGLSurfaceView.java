// Stand-in for minecraftskinrender.SkinGLSurfaceView (the GLSurfaceView of an OpenGL
// player-model renderer that Maven Central does not serve). It is a plain View that draws the
// renderer's texture flat instead of a 3D model.
package minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Skin preview view: draws the renderer's current texture scaled to fit, centred, with sharp
 * pixels.
 */
public class SkinGLSurfaceView extends View {

    private final Paint paint = new Paint();
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private MinecraftSkinRenderer renderer;

    public SkinGLSurfaceView(Context context) {
        this(context, null);
    }

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setFilterBitmap(false);
    }

    /**
     * Shows this renderer's texture from now on; the density is not needed for flat drawing.
     */
    public void setRenderer(MinecraftSkinRenderer renderer, float density) {
        if (this.renderer != null) {
            this.renderer.setView(null);
        }
        this.renderer = renderer;
        renderer.setView(this);
        invalidate();
    }

    public MinecraftSkinRenderer getRenderer() {
        return renderer;
    }

    /**
     * Nothing to do: a plain View is drawn in the window's own order.
     */
    public void setZOrderOnTop(boolean onTop) {
    }

    /**
     * Only redraws here, unlike GLSurfaceView.onResume, which restarts its rendering thread.
     */
    public void onResume() {
        invalidate();
    }

    /**
     * Empty in this stub, unlike GLSurfaceView.onPause, which pauses the rendering thread.
     */
    public void onPause() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null) {
            return;
        }
        Bitmap texture = renderer.getTexture();
        if (texture == null || texture.isRecycled()) {
            return;
        }
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        float scale = Math.min((float) availableWidth / texture.getWidth(),
                (float) availableHeight / texture.getHeight());
        int width = Math.round(texture.getWidth() * scale);
        int height = Math.round(texture.getHeight() * scale);
        int left = getPaddingLeft() + (availableWidth - width) / 2;
        int top = getPaddingTop() + (availableHeight - height) / 2;
        src.set(0, 0, texture.getWidth(), texture.getHeight());
        dst.set(left, top, left + width, top + height);
        canvas.drawBitmap(texture, src, dst, paint);
    }
}
