/*
 * Hosts the portal site in a WebView inside a FrameLayout and ties it to the app's deep links,
 * theme colors, notifications and background work. The constructor registers a result launcher
 * before the activity starts. onCreate then sets up edge-to-edge drawing, the container, an
 * optional document-start script, WebView settings, clients, the UDApp JavaScript bridge and back
 * handling, and loads either the resolved deep link or the default portal URL. onCreate also
 * creates three notification channels, schedules unique periodic work named avisos and asks for
 * notification permission. onNewIntent reuses resolveDeepLink to navigate the existing WebView,
 * and onResume records the open date and enqueues the one-off avisos-agora work.
 */
package com.valsavia.app;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import ui.ActivityCallbacks;
import ui.AppBridge;
import ui.AppChromeClient;
import ui.AppWebViewClient;
import ui.BackHandler;

public final class MainActivity extends ComponentActivity {
    public static final int STABLE;
    /**
     * Root view set as content. onCreate fills it with the WebView and applyThemeColors paints it;
     * that color shows because the WebView background is transparent.
     */
    public FrameLayout fundo;
    /**
     * Assigned in onCreate. Each use below is preceded by a null check that throws, so touching it
     * before onCreate fails instead of proceeding.
     */
    public WebView web;
    public ValueCallback<Uri[]> fileCb;
    /**
     * Built at construction from the registry, the generated key and the contract, so it shares
     * its key with the lifecycle observer registered below.
     */
    public final ActivityResultLauncher<PickVisualMediaRequest> abrirGaleria;
    public int tentativas;
    public int lastNav;
    /** System bar insets in pixels, as ActivityCallbacks last saw them; AppBridge reads them. */
    public int insetTop;
    public int insetBottom;

    static {
        STABLE = 0;
    }

    public MainActivity() {
        PickVisualMedia contract = new PickVisualMedia();
        ActivityCallbacks callback = new ActivityCallbacks(this);
        ActivityResultRegistry registry = getActivityResultRegistry();
        Intrinsics.checkNotNullParameter(registry, "registry");
        // Registers an activity result launcher with the activity's result registry under a free request code.
        // Each registration takes the next counter value, so every key made by this activity is
        // distinct.
        // The exception text states the rule: registration has to happen before the lifecycle
        // reaches STARTED, which running it in the constructor satisfies.
        // A code is allocated only the first time a key is seen; a key that already has one keeps
        // it.
        // The first candidate not yet mapped wins. Writing both maps keeps the code-to-key
        // and key-to-code lookups in step.
        // An existing container for this key is reused, otherwise one is made for this activity's
        // lifecycle; it is stored back under the key afterwards.
        this.abrirGaleria = registerForActivityResult(contract, registry, callback);
    }

    // Perceived brightness of the color is above the midpoint.
    public static boolean isLightColor(int color) {
        // Weights 299, 587 and 114 add up to 1000, so the integer division gives a weighted
        // average from 0 to 255. White gives 255 and is light, #0A0A0A gives 10, and mid gray 128
        // gives exactly 128, which is not above 128 and counts as dark.
        int red = Color.red(color) * 299;
        int redGreen = Color.green(color) * 587 + red;
        return (Color.blue(color) * 114 + redGreen) / 1000 > 128;
    }

    // Maps an app deep link or a site link to the URL to open, or null when it is not one of ours.
    public static String resolveDeepLink(Uri uri) {
        if (uri != null) {
            if (Intrinsics.areEqual(uri.getScheme(), "exampleapp")) {
                String code = uri.getQueryParameter("c");
                if (code != null) {
                    // Only a c value of exactly 48 lowercase hex characters is accepted.
                    // Uppercase, shorter or missing codes fall through to return null.
                    Pattern pattern = Pattern.compile("^[0-9a-f]{48}$");
                    if (pattern.matcher(code).matches()) {
                        // The validated code becomes the app-codigo query value of the portal
                        // account page.
                        return "https://portal.example/conta?app-codigo=".concat(code);
                    }
                }
            } else if (Intrinsics.areEqual(uri.getScheme(), "https") && (Intrinsics.areEqual(uri.getHost(), "portal.example")
                    || Intrinsics.areEqual(uri.getHost(), "www.portal.example"))) {
                // Only https on the bare or www host passes. http, other hosts and other schemes
                // return null, and an accepted link is loaded as is, with its path and query.
                return uri.toString();
            }
        }
        return null;
    }

    /**
     * The lightness of light goes to setAppearanceLightStatusBars and that of dark to setAppearanceLightNavigationBars, and light also
     * colors the container. An unparsable light makes the whole call do nothing, while an
     * unparsable dark falls back to the light color. onCreate passes the same value twice, so
     * #FFFFFF yields true for both calls and #0A0A0A yields false for both.
     */
    public final void applyThemeColors(String light, String dark) {
        int themeBg;
        try {
            themeBg = Color.parseColor(light);
        } catch (IllegalArgumentException invalid) {
            return;
        }
        int navColor;
        try {
            navColor = Color.parseColor(dark);
        } catch (IllegalArgumentException unused) {
            navColor = themeBg;
        }
        if (fundo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fundo");
            throw null;
        }
        fundo.setBackgroundColor(themeBg);
        final Window window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        if (fundo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fundo");
            throw null;
        }
        // The controller is picked by API level, highest threshold first, so a device on API 31
        // gets Impl30.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, fundo);
        controller.setAppearanceLightStatusBars(MainActivity.isLightColor(themeBg));
        controller.setAppearanceLightNavigationBars(MainActivity.isLightColor(navColor));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge: transparent status bar, default scrims on the navigation bar.
        int scrim = Color.TRANSPARENT;
        SystemBarStyle statusBarStyle = SystemBarStyle.auto(scrim, scrim);
        int defaultLightScrim = EdgeToEdge.getDefaultLightScrim();
        int defaultDarkScrim = EdgeToEdge.getDefaultDarkScrim();
        SystemBarStyle navigationBarStyle = SystemBarStyle.auto(defaultLightScrim, defaultDarkScrim);
        // The dark-mode detector is evaluated once per bar with the decor view's resources, and
        // both results go to the edge-to-edge setup along with the two styles.
        // The implementation is chosen by API level, checked from 30 downward, so API 29 gets EdgeToEdgeApi29
        // and anything below 26 gets EdgeToEdgeApi23 or older.
        EdgeToEdge.enable(this, statusBarStyle, navigationBarStyle);
        int sdk = Build.VERSION.SDK_INT;
        // The container has to exist before the WebView is added to it and before it becomes the
        // content view. The WebView is created and stored in web in the same step.
        fundo = new FrameLayout(this);
        WebView view = this.web = new WebView(this);
        if (fundo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fundo");
            throw null;
        }
        fundo.addView(view);
        if (fundo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fundo");
            throw null;
        }
        setContentView(fundo);
        if (fundo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fundo");
            throw null;
        }
        // The listener is attached to the container, not to the WebView.
        ActivityCallbacks insetsListener = new ActivityCallbacks(this);
        ViewCompat.setOnApplyWindowInsetsListener(fundo, insetsListener);
        // Injection is attempted only when the feature check reports DOCUMENT_START_SCRIPT;
        // inside, a second support check throws UnsupportedOperationException if it fails.
        if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            Set originWhitelist = Collections.singleton("https://portal.example");
            Intrinsics.checkNotNullExpressionValue(originWhitelist, "singleton(...)");
            // Runs before page scripts and reads JSON from UDApp.insets(). It writes the t and b
            // fields as the --ud-sa-top and --ud-sa-bottom pixel values on the root element and
            // adds the ud-app class; any failure, such as the bridge being absent, is swallowed by
            // the catch.
            String insetsScript = "(function(){try{var i=JSON.parse(UDApp.insets()),s=document.documentElement;s.style.setProperty('--ud-sa-top',i.t+'px');s.style.setProperty('--ud-sa-bottom',i.b+'px');s.classList.add('ud-app')}catch(e){}})();";
            WebViewCompat.addDocumentStartJavaScript(web, insetsScript, originWhitelist);
        }
        Configuration config = getResources().getConfiguration();
        String themeColor;
        // Masking uiMode with 0x30 keeps the night bits, and 32 means night mode, which selects
        // the near-black color; otherwise the color is white.
        if ((config.uiMode & 0x30) == 32) {
            themeColor = "#0A0A0A";
        } else {
            themeColor = "#FFFFFF";
        }
        applyThemeColors(themeColor, themeColor);
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // JavaScript is required both for the injected script and for calls into the UDApp bridge.
        web.getSettings().setJavaScriptEnabled(true);
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        web.getSettings().setDomStorageEnabled(true);
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // File and content URL access stay off; cache mode -1 is the default cache policy.
        web.getSettings().setAllowFileAccess(false);
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        web.getSettings().setAllowContentAccess(false);
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        web.getSettings().setCacheMode(-1);
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        Canais.acceptCookies(web);
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // Color 0 is fully transparent, so the container background set by applyThemeColors shows
        // behind the page.
        web.setBackgroundColor(0);
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        web.setWebChromeClient(new AppChromeClient(this));
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        WebSettings webSettings = web.getSettings();
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // The suffix is appended to the WebView's existing agent string rather than replacing it.
        webSettings.setUserAgentString(web.getSettings().getUserAgentString() + " UDApp/1");
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // Registered under UDApp, the name the injected script calls, and before loadUrl below, so
        // the first page already sees it.
        web.addJavascriptInterface(new AppBridge(this), "UDApp");
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        web.setWebViewClient(new AppWebViewClient(this));
        getOnBackPressedDispatcher().addCallback(this, new BackHandler(this));
        Intent intent = getIntent();
        // getIntent can be null here, in which case data is null and resolveDeepLink returns null.
        Uri data = intent != null ? intent.getData() : null;
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        String deepLink = resolveDeepLink(data);
        // Without a recognised deep link, the portal home with origem=app is opened.
        web.loadUrl(deepLink == null ? "https://portal.example/?origem=app" : deepLink);
        List itens = Notificacoes.lista;
        // Notification channels exist only from API 26. Creating a channel whose ID already exists
        // does not add a second one, so repeating this on every onCreate does not duplicate
        // channels.
        if (sdk >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            Canais.ids();
            notificationManager.createNotificationChannel(Canais.avisos());
        }
        if (sdk >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            Canais.ids();
            notificationManager.createNotificationChannel(Canais.mensagens());
        }
        if (sdk >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            Canais.ids();
            notificationManager.createNotificationChannel(Canais.lembretes());
        }
        // Periodic check every 15 minutes, clamped to WorkManager's minimum interval and flex.
        TimeUnit repeatIntervalTimeUnit = TimeUnit.MINUTES;
        Intrinsics.checkNotNullParameter(repeatIntervalTimeUnit, "repeatIntervalTimeUnit");
        // Trace with 15 minutes: flex starts at 900000 ms, which is not below the minimum, so
        // interval becomes 900000 and no warning is logged. interval is then 900000, flex lies within
        // 300000 to 900000, and flex ends at 900000, equal to the interval. A 10-minute value would
        // log a warning, keep the interval at 900000 and raise flex to 900000.
        long flex = repeatIntervalTimeUnit.toMillis(15L);
        long interval = 900000L;
        String tag = Logger.tagWithPrefix("WorkSpec");
        if (flex < 900000L) {
            Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        if (flex >= 900000L) {
            interval = flex;
        }
        if (flex < 900000L) {
            flex = 900000L;
        }
        if (interval < 900000L) {
            Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        interval = interval < 900000L ? 900000L : interval;
        if (flex < 300000L) {
            Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flex > interval) {
            Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + interval);
        }
        long maxFlex = interval;
        // interval was just set to at least 900000, so this range check cannot throw here.
        if (300000L > maxFlex) {
            String message = "Cannot coerce value to an empty range: maximum " + maxFlex + " is less than minimum 300000.";
            throw new IllegalArgumentException(message);
        }
        if (flex < 300000L) {
            flex = 300000L;
        } else if (flex > maxFlex) {
            flex = maxFlex;
        }
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(Notificacoes.class,
                interval, TimeUnit.MILLISECONDS, flex, TimeUnit.MILLISECONDS);
        Collection contentUris = new LinkedHashSet<>();
        Set contentUriTriggers = Collections.EMPTY_SET;
        // contentUris is created empty just above, so size is 0 and the default empty set is kept.
        int size = contentUris.size();
        if (size != 0) {
            if (size != 1) {
                int capacity = MapsKt.mapCapacity(contentUris.size());
                LinkedHashSet set = new LinkedHashSet<>(capacity);
                contentUriTriggers = set;
                CollectionsKt.toCollection(contentUris, set);
            } else {
                contentUriTriggers = Collections.singleton(contentUris instanceof List ? ((List) contentUris).get(0)
                        : contentUris.iterator().next());
                Intrinsics.checkNotNullExpressionValue(contentUriTriggers, "singleton(...)");
            }
        }
        Constraints constraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, contentUriTriggers);
        builder.setConstraints(constraints);
        // The built request is handed to the WorkManager instance for this context and enqueued as
        // unique periodic work named avisos, which WorkManager traces on its serial task executor.
        PeriodicWorkRequest request = builder.build();
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueueUniquePeriodicWork("avisos", ExistingPeriodicWorkPolicy.UPDATE, request);
        // POST_NOTIFICATIONS is a runtime permission from API 33. 0 is the granted result, and the
        // prompt uses request code 1.
        if (sdk >= 33 && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "i");
        super.onNewIntent(intent);
        // Links that resolve are loaded into the existing WebView; anything else leaves the
        // current page as it is.
        String url = resolveDeepLink(intent.getData());
        if (url != null) {
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            web.loadUrl(url);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        List itens = Notificacoes.lista;
        // Stores today's date as a yyyy-MM-dd string under aberto in the private ud preferences.
        // apply writes to disk in the background.
        getSharedPreferences("ud", 0).edit()
                .putString("aberto", DateFormat.format("yyyy-MM-dd", Calendar.getInstance()).toString()).apply();
        SalvarCookies task = new SalvarCookies();
        new Thread(task).start();
        WorkManager workManager = WorkManager.getInstance(this);
        // On every resume, a one-time request for the same Notificacoes worker is enqueued as
        // unique work named avisos-agora.
        List requests = Collections.singletonList(new OneTimeWorkRequest.Builder(Notificacoes.class).build());
        workManager.beginUniqueWork("avisos-agora", ExistingWorkPolicy.REPLACE, requests).enqueue();
    }
}
