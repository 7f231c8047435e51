/*
 * The gallery result of MainActivity.abrirGaleria, handed to the page's pending file chooser, and
 * the window-insets listener of the container, which records the system bars for AppBridge.
 */
package ui;

import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.valsavia.app.MainActivity;

public final class ActivityCallbacks implements ActivityResultCallback<Uri>, OnApplyWindowInsetsListener {
    private final MainActivity activity;

    public ActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    // The picked item goes to the page as a one-item array; nothing picked gives it null.
    @Override
    public void onActivityResult(Uri uri) {
        if (activity.fileCb != null) {
            activity.fileCb.onReceiveValue(uri == null ? null : new Uri[]{uri});
            activity.fileCb = null;
        }
    }

    // The page draws under the bars itself, so the insets are only recorded and passed on.
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        activity.insetTop = bars.top;
        activity.insetBottom = bars.bottom;
        return insets;
    }
}
