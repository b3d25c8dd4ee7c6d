// Stand-in for minecraftskinrender.MinecraftSkinRenderer (an OpenGL player-model renderer that
// Maven Central does not serve). It renders no 3D model: it keeps the texture and what the app
// tells the character, and SkinGLSurfaceView draws the texture flat.
package minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syretro.mcpeskinstudio.BodyPart;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Set;

/**
 * Skin renderer stand-in: holds the skin texture, the arm model (slim or classic) and the
 * character's pose.
 */
public class MinecraftSkinRenderer {

    public final SkinCharacter mCharacter = new SkinCharacter();

    private final boolean slim;
    private volatile Bitmap texture;
    private SkinGLSurfaceView view;

    /**
     * Starts with the raw PNG resource rawResourceId as the texture.
     */
    public MinecraftSkinRenderer(Context context, int rawResourceId, boolean slim) {
        this.slim = slim;
        try (InputStream is = context.getResources().openRawResource(rawResourceId)) {
            texture = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
        }
    }

    /**
     * Starts with no texture until updateTexture is called.
     */
    public MinecraftSkinRenderer(Context context, boolean slim) {
        this.slim = slim;
    }

    /**
     * Keeps the bitmap as the texture and redraws the view showing this renderer.
     */
    public void updateTexture(Bitmap bitmap) {
        texture = bitmap;
        SkinGLSurfaceView v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }

    public Bitmap getTexture() {
        return texture;
    }

    /**
     * True for the slim (3-pixel arm) model, false for the classic one.
     */
    public boolean isSlim() {
        return slim;
    }

    void setView(SkinGLSurfaceView view) {
        this.view = view;
    }

    /**
     * The player model: keeps its rotations, whether it runs, and which body parts are hidden.
     * It starts facing front (0, 0), running, with every part shown.
     */
    public static class SkinCharacter {

        private volatile float yRotation;
        private volatile float xRotation;
        private volatile boolean running = true;
        private final EnumSet<BodyPart> hiddenParts = EnumSet.noneOf(BodyPart.class);

        public void setYRotation(float degrees) {
            yRotation = degrees;
        }

        public void setXRotation(float degrees) {
            xRotation = degrees;
        }

        public void SetRunning(boolean running) {
            this.running = running;
        }

        public synchronized void showAllBodyParts() {
            hiddenParts.clear();
        }

        public synchronized void hideBodyPart(BodyPart part) {
            hiddenParts.add(part);
        }

        public float getYRotation() {
            return yRotation;
        }

        public float getXRotation() {
            return xRotation;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Returns a copy of the parts hidden since the last showAllBodyParts.
         */
        public synchronized Set<BodyPart> getHiddenParts() {
            return EnumSet.copyOf(hiddenParts);
        }
    }
}
