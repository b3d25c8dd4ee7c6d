// Stand-in for android.support.design.widget.FloatingActionButton (design support library), which
// Maven Central does not serve. A plain ImageButton is enough for the callers.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button; here an ImageButton, which already has setOnClickListener and
 * setBackgroundTintList.
 */
public class FloatingActionButton extends ImageButton {

    /**
     * Unlike the library button, draws no round background or shadow.
     */
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
