/*
 * Keeps the portal's pages in the WebView, hands every other link to the app that handles it, and
 * retries a main-frame load that fails, a bounded number of times.
 */
package ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsavia.app.MainActivity;

public final class AppWebViewClient extends WebViewClient {
    private static final int MAX_TENTATIVAS = 3;

    private final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String url = MainActivity.resolveDeepLink(uri);
        if (url == null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
                // Nothing handles the link: the page stays where it is.
            }
            return true;
        }
        // A portal page loads as it is; an app link is loaded as the page it stands for.
        if (url.equals(uri.toString())) {
            return false;
        }
        view.loadUrl(url);
        return true;
    }

    // lastNav is the hash of the URL whose load failed, so that its error page does not reset
    // the count; the count starts again once another page finishes.
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) {
            return;
        }
        String url = request.getUrl().toString();
        activity.lastNav = url.hashCode();
        if (activity.tentativas < MAX_TENTATIVAS) {
            activity.tentativas++;
            view.loadUrl(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (url.hashCode() != activity.lastNav) {
            activity.tentativas = 0;
        }
    }
}
