/*
 * The UDApp JavaScript interface: tells the page the system bars' insets in CSS pixels.
 */
package ui;

import android.webkit.JavascriptInterface;

import com.valsavia.app.MainActivity;

public final class AppBridge {
    private final MainActivity activity;

    public AppBridge(MainActivity activity) {
        this.activity = activity;
    }

    // {"t":top,"b":bottom}, zeros until the first insets arrive.
    @JavascriptInterface
    public String insets() {
        float density = activity.getResources().getDisplayMetrics().density;
        return "{\"t\":" + Math.round(activity.insetTop / density) + ",\"b\":" + Math.round(activity.insetBottom / density) + "}";
    }
}
