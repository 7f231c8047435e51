/*
 * Back goes through the WebView's history; on the first page it closes the app.
 */
package ui;

import androidx.activity.OnBackPressedCallback;

import com.valsavia.app.MainActivity;

public final class BackHandler extends OnBackPressedCallback {
    private final MainActivity activity;

    public BackHandler(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.web.canGoBack()) {
            activity.web.goBack();
        } else {
            activity.finish();
        }
    }
}
