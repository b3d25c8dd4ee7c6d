// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7), which Maven Central does
// not serve. It builds on support-v4's FragmentActivity and hands out the platform action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * Activity base class: a FragmentActivity whose support action bar is the window's own action bar.
 */
public class AppCompatActivity extends FragmentActivity {

    /**
     * Returns the platform action bar, or null when the theme has none.
     */
    public ActionBar getSupportActionBar() {
        // Gives the platform bar, unlike appcompat's own ActionBar type.
        return getActionBar();
    }
}
