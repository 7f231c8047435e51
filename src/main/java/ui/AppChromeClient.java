/*
 * Opens the gallery for the page's <input type=file>; ActivityCallbacks answers the page.
 */
package ui;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import com.valsavia.app.MainActivity;

public final class AppChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public AppChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still waiting is answered with nothing, or the page would not open another.
        if (activity.fileCb != null) {
            activity.fileCb.onReceiveValue(null);
        }
        activity.fileCb = callback;
        activity.abrirGaleria.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(PickVisualMedia.ImageOnly.INSTANCE).build());
        return true;
    }
}
