/*
 * Robolectric tests of the ui package's classes, each reached through a launched MainActivity: the
 * file chooser and its gallery result, the insets bridge, link routing in the WebView client, the
 * bounded retry of failed loads, and the back handler. The clients are taken from the WebView's
 * shadow, so the tests call the same objects that the activity installed.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.valsavia.app.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
    private static final String HOME = "https://portal.example/?origem=app";

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A minimal request: AppWebViewClient reads only the URL and whether it is for the main frame,
     * and the other methods just return fixed values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void fileInputGetsThePickedImageOrNothing() {
        MainActivity activity = launch();
        WebView web = activity.web;
        ShadowActivity host = shadowOf(activity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        // answers::add acts as the page's ValueCallback. The params can be null because
        // AppChromeClient never reads them, and true tells the WebView that the chooser is taken
        // care of.
        assertTrue(chrome.onShowFileChooser(web, answers::add, null));
        Intent gallery = host.getNextStartedActivityForResult().intent;
        assertEquals("image/*", gallery.getType());
        host.receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        // A cancelled pick gives a null URI, and ActivityCallbacks turns that into a null answer
        // for the page.
        assertNull(answers.get(0));
        // The first callback was cleared after its answer, so this second chooser gets no extra
        // null answer and its result lands at index 1.
        chrome.onShowFileChooser(web, answers::add, null);
        Uri image = Uri.parse("content://media/picker/0/images/7");
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, answers.get(1));
        // After answering, the pending callback is dropped, so a later result has nobody to reach.
        assertNull(activity.fileCb);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void systemBarInsetsReachThePageInCssPixels() {
        // Only create runs, so no insets have been dispatched yet and the bridge still holds
        // zeros.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        WebView web = activity.web;
        FrameLayout fundo = activity.fundo;
        AppBridge bridge = (AppBridge) shadowOf(web).getJavascriptInterface("UDApp");
        assertEquals("{\"t\":0,\"b\":0}", bridge.insets());
        // At xhdpi the density is 2, so 48 px on top becomes 24 CSS pixels and 96 px at the bottom
        // becomes 48. The listener sits on fundo, so the insets are dispatched there.
        ViewCompat.dispatchApplyWindowInsets(fundo, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 48, 0, 96)).build());
        assertEquals("{\"t\":24,\"b\":48}", bridge.insets());
    }

    @Test
    public void portalLinksStayAndOtherLinksOpenOutside() {
        MainActivity activity = launch();
        WebView web = activity.web;
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(activity).clearNextStartedActivities();
        // A portal page on the www host returns false, so the WebView loads it itself and no
        // outside activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.portal.example/notas", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other host returns true and is handed out as an ACTION_VIEW intent carrying the same
        // URL.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://outro.example/x", true)));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://outro.example/x", outside.getDataString());
    }

    @Test
    public void failingLoadIsRetriedThreeTimesThenStops() {
        MainActivity activity = launch();
        WebView web = activity.web;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each pass loads about:blank and then fails HOME in the main frame. On passes 1 to 3 the
        // count is below three, so it goes up and HOME is loaded again. onPageFinished for HOME
        // has the same hash as lastNav, so it does not reset the count. On pass 4 the count is 3,
        // nothing is reloaded and about:blank stays last.
        for (int attempt = 1; attempt <= 4; attempt++) {
            web.loadUrl("about:blank");
            client.onReceivedError(web, request(HOME, true), null);
            client.onPageFinished(web, HOME);
            assertEquals(attempt <= 3 ? HOME : "about:blank", shadowOf(web).getLastLoadedUrl());
        }
        // An error outside the main frame, such as an image, is ignored: there is no retry and no
        // count change.
        client.onReceivedError(web, request("https://portal.example/icone.png", false), null);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // A different page finishing resets the count to zero, so the next HOME failure is retried
        // again.
        client.onPageFinished(web, "https://portal.example/notas");
        client.onReceivedError(web, request(HOME, true), null);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backGoesToThePreviousPageThenCloses() {
        MainActivity activity = launch();
        WebView web = activity.web;
        // With two entries the first back has history to go to; after going back to the first
        // entry there is none, so the second back finishes the activity.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory("https://portal.example/notas");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
