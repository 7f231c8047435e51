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

import F.B_2;
import F.I_2;
import F.J_2;
import F.K_2;

import G.a_2;
import G.r_2;

import O.f_2;

import P.i_2;

import V.u_2;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.C_2;
import androidx.activity.D_2;
import androidx.activity.E_2;
import androidx.activity.k_2;
import androidx.activity.m;
import androidx.activity.n_2;
import androidx.activity.o;
import androidx.activity.p_2;
import androidx.activity.q_2;
import androidx.activity.s_2;
import androidx.activity.t_2;
import androidx.lifecycle.l_2;

import d.b_2;
import d.d_2;

import h0.g_2;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import n0.c_2;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

import q.e;
import q.h_2;
import q.v_2;
import q.w_2;
import q.x_2;
import q.y_2;

import ui.ActivityCallbacks;
import ui.AppBridge;
import ui.AppChromeClient;
import ui.AppWebViewClient;
import ui.BackHandler;

public final class MainActivity extends m {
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
    public final O.m abrirGaleria;
    public int tentativas;
    public int lastNav;

    static {
        STABLE = 0;
    }

    public MainActivity() {
        a_2 contract = new a_2(4);
        ActivityCallbacks callback = new ActivityCallbacks(this);
        k_2 registry = this.i;
        g_2.e(registry, "registry");
        // Each registration takes the next counter value, so every key made by this activity is
        // distinct.
        final String key = "activity_rq#" + this.h.getAndIncrement();
        g_2.e(key, "key");
        final l_2 lifecycle = this.a_3;
        // The exception text states the rule: registration has to happen before the lifecycle
        // reaches STARTED, which running it in the constructor satisfies.
        if (lifecycle.c.a()) {
            throw new IllegalStateException(("LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.c + ". LifecycleOwners must call register before they are STARTED.").toString());
        }
        // Registers an activity result launcher with the activity's result registry under a free request code.
        LinkedHashMap keysToCodes = registry.b;
        // A code is allocated only the first time a key is seen; a key that already has one keeps
        // it.
        if ((Integer) keysToCodes.get(key) == null) {
            c_2 sequence = new c_2(0, new n0.g_2());
            Iterator iterator = new n0.a_2(sequence).iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    // The candidate sequence ran out while every code it offered was already
                    // taken.
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                }
                Object next = iterator.next();
                int candidate = ((Number) next).intValue();
                Map codesToKeys = registry.a;
                // The first candidate not yet mapped wins. Writing both maps keeps the code-to-key
                // and key-to-code lookups in step.
                if (!codesToKeys.containsKey(candidate)) {
                    int requestCode = ((Number) next).intValue();
                    codesToKeys.put(requestCode, key);
                    keysToCodes.put(key, requestCode);
                    break;
                }
            }
        }
        LinkedHashMap lifecycleContainers = registry.c;
        // An existing container for this key is reused, otherwise one is made for this activity's
        // lifecycle; it is stored back under the key afterwards.
        d_2 lifecycleContainer = (d_2) lifecycleContainers.get(key);
        if (lifecycleContainer == null) {
            lifecycleContainer = new d_2(lifecycle);
        }
        b_2 observer = new b_2(registry, key, callback, contract);
        lifecycleContainer.a.a(observer);
        lifecycleContainer.b.add(observer);
        lifecycleContainers.put(key, lifecycleContainer);
        this.abrirGaleria = new O.m(registry, key, contract);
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
            if (g_2.a(uri.getScheme(), "exampleapp")) {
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
            } else if (g_2.a(uri.getScheme(), "https") && (g_2.a(uri.getHost(), "portal.example")
                    || g_2.a(uri.getHost(), "www.portal.example"))) {
                // Only https on the bare or www host passes. http, other hosts and other schemes
                // return null, and an accepted link is loaded as is, with its path and query.
                return uri.toString();
            }
        }
        return null;
    }

    /**
     * The lightness of light goes to controller.n and that of dark to controller.m, and light also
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
            g_2.h("fundo");
            throw null;
        }
        fundo.setBackgroundColor(themeBg);
        final Window window = getWindow();
        if (fundo == null) {
            g_2.h("fundo");
            throw null;
        }
        int sdk = Build.VERSION.SDK_INT;
        f_2 controller;
        // The controller is picked by API level, highest threshold first, so a device on API 31
        // gets x_2.
        if (sdk >= 35) {
            controller = new y_2(window);
        } else if (sdk >= 30) {
            controller = new x_2(window);
        } else if (sdk >= 26) {
            controller = new w_2(window);
        } else {
            controller = new v_2(window);
        }
        controller.n(MainActivity.isLightColor(themeBg));
        controller.m(MainActivity.isLightColor(navColor));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge: transparent status bar, default scrims on the navigation bar.
        int scrim = n_2.a;
        g0.l_2 detectDarkMode = D_2.c;
        E_2 statusBarStyle = new E_2(0, 0, detectDarkMode);
        int defaultLightScrim = n_2.a;
        int defaultDarkScrim = n_2.b;
        E_2 navigationBarStyle = new E_2(defaultLightScrim, defaultDarkScrim, detectDarkMode);
        View decorView = getWindow().getDecorView();
        g_2.d(decorView, "window.decorView");
        Resources resources = decorView.getResources();
        g_2.d(resources, "view.resources");
        // The dark-mode detector is evaluated once per bar with the decor view's resources, and
        // both results go to the edge-to-edge setup along with the two styles.
        boolean statusBarDark = (Boolean) detectDarkMode.i(resources);
        Resources resources1 = decorView.getResources();
        g_2.d(resources1, "view.resources");
        boolean navigationBarDark = (Boolean) detectDarkMode.i(resources1);
        int sdk = Build.VERSION.SDK_INT;
        J_2 edgeToEdge;
        // The implementation is chosen by API level, checked from 30 downward, so API 29 gets s_2
        // and anything below 26 gets o.
        if (sdk >= 30) {
            edgeToEdge = new t_2();
        } else if (sdk >= 29) {
            edgeToEdge = new s_2();
        } else if (sdk >= 28) {
            edgeToEdge = new q_2();
        } else if (sdk >= 26) {
            edgeToEdge = new p_2();
        } else {
            edgeToEdge = new o();
        }
        Window window = getWindow();
        g_2.d(window, "window");
        edgeToEdge.y(statusBarStyle, navigationBarStyle, window, decorView, statusBarDark, navigationBarDark);
        Window window1 = getWindow();
        g_2.d(window1, "window");
        edgeToEdge.c(window1);
        // The container has to exist before the WebView is added to it and before it becomes the
        // content view. The WebView is created and stored in web in the same step.
        fundo = new FrameLayout(this);
        WebView view = this.web = new WebView(this);
        if (fundo == null) {
            g_2.h("fundo");
            throw null;
        }
        fundo.addView(view);
        if (fundo == null) {
            g_2.h("fundo");
            throw null;
        }
        setContentView(fundo);
        if (fundo == null) {
            g_2.h("fundo");
            throw null;
        }
        // The listener is attached to the container, not to the WebView.
        ActivityCallbacks insetsListener = new ActivityCallbacks(this);
        int viewCompatInit = h_2.a;
        e.b(fundo, insetsListener);
        // Injection is attempted only when the feature check reports DOCUMENT_START_SCRIPT;
        // inside, a second support check throws UnsupportedOperationException if it fails.
        if (f_2.h("DOCUMENT_START_SCRIPT")) {
            if (web == null) {
                g_2.h("web");
                throw null;
            }
            Set originWhitelist = Collections.singleton("https://portal.example");
            g_2.d(originWhitelist, "singleton(...)");
            int webkitInit = D.a_2.a;
            if (!E.k_2.b.b()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            // Runs before page scripts and reads JSON from UDApp.insets(). It writes the t and b
            // fields as the --ud-sa-top and --ud-sa-bottom pixel values on the root element and
            // adds the ud-app class; any failure, such as the bridge being absent, is swallowed by
            // the catch.
            String str2 = "(function(){try{var i=JSON.parse(UDApp.insets()),s=document.documentElement;s.style.setProperty('--ud-sa-top',i.t+'px');s.style.setProperty('--ud-sa-bottom',i.b+'px');s.classList.add('ud-app')}catch(e){}})();";
            String[] stringArray = (String[]) originWhitelist.toArray(new String[0]);
            final ScriptHandlerBoundaryInterface scriptHandling = (ScriptHandlerBoundaryInterface) x0.a_2.d(ScriptHandlerBoundaryInterface.class, E.l_2.a_3.createWebView(web).addDocumentStartJavaScript(str2, stringArray));
        }
        Configuration config = getResources().getConfiguration();
        String str4;
        // Masking uiMode with 0x30 keeps the night bits, and 32 means night mode, which selects
        // the near-black color; otherwise the color is white.
        if ((config.uiMode & 0x30) == 32) {
            str4 = "#0A0A0A";
        } else {
            str4 = "#FFFFFF";
        }
        applyThemeColors(str4, str4);
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        // JavaScript is required both for the injected script and for calls into the UDApp bridge.
        web.getSettings().setJavaScriptEnabled(true);
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        web.getSettings().setDomStorageEnabled(true);
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        // File and content URL access stay off; cache mode -1 is the default cache policy.
        web.getSettings().setAllowFileAccess(false);
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        web.getSettings().setAllowContentAccess(false);
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        web.getSettings().setCacheMode(-1);
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        E.d_2.f(web);
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        // Color 0 is fully transparent, so the container background set by applyThemeColors shows
        // behind the page.
        web.setBackgroundColor(0);
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        web.setWebChromeClient(new AppChromeClient(this));
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        WebSettings webSettings = web.getSettings();
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        // The suffix is appended to the WebView's existing agent string rather than replacing it.
        webSettings.setUserAgentString(web.getSettings().getUserAgentString() + " UDApp/1");
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        // Registered under UDApp, the name the injected script calls, and before loadUrl below, so
        // the first page already sees it.
        web.addJavascriptInterface(new AppBridge(this), "UDApp");
        if (web == null) {
            g_2.h("web");
            throw null;
        }
        web.setWebViewClient(new AppWebViewClient(this));
        ((C_2) r.a()).a(this, new BackHandler(this));
        Intent intent = getIntent();
        // getIntent can be null here, in which case data is null and resolveDeepLink returns null.
        Uri data = intent != null ? intent.getData() : null;
        if (web == null) {
            g_2.h("web");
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
            E.d_2.c();
            notificationManager.createNotificationChannel(E.d_2.a());
        }
        if (sdk >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            E.d_2.c();
            notificationManager.createNotificationChannel(E.d_2.g());
        }
        if (sdk >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            E.d_2.c();
            notificationManager.createNotificationChannel(E.d_2.i());
        }
        // Periodic check every 15 minutes, clamped to WorkManager's minimum interval and flex.
        TimeUnit repeatIntervalTimeUnit = TimeUnit.MINUTES;
        g_2.e(repeatIntervalTimeUnit, "repeatIntervalTimeUnit");
        K_2 builder = new F.C_2(Notificacoes.class, 1);
        O.o workSpec = (O.o) builder.b;
        // Trace with 15 minutes: flex starts at 900000 ms, which is not below the minimum, so
        // interval becomes 900000 and no warning is logged. h is then 900000, flex lies within
        // 300000 to 900000, and i ends at 900000, equal to the interval. A 10-minute value would
        // log a warning, keep the interval at 900000 and raise flex to 900000.
        long flex = repeatIntervalTimeUnit.toMillis(15L);
        long interval = 900000L;
        String tag = O.o.y;
        if (flex < 900000L) {
            B_2.d().g(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        if (flex >= 900000L) {
            interval = flex;
        }
        if (flex < 900000L) {
            flex = 900000L;
        }
        if (interval < 900000L) {
            B_2.d().g(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        workSpec.h = interval < 900000L ? 900000L : interval;
        if (flex < 300000L) {
            B_2.d().g(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flex > workSpec.h) {
            B_2.d().g(tag, "Flex duration greater than interval duration; Changed to " + interval);
        }
        long maxFlex = workSpec.h;
        // h was just set to at least 900000, so this range check cannot throw here.
        if (300000L > maxFlex) {
            String message = "Cannot coerce value to an empty range: maximum " + maxFlex + " is less than minimum 300000.";
            throw new IllegalArgumentException(message);
        }
        if (flex < 300000L) {
            flex = 300000L;
        } else if (flex > maxFlex) {
            flex = maxFlex;
        }
        workSpec.i = flex;
        Object networkRequestInit = P.f_2.b;
        Collection contentUris = new LinkedHashSet<>();
        P.f_2 networkRequest = new P.f_2(null);
        Set contentUriTriggers = u_2.b;
        // contentUris is created empty just above, so size is 0 and the default u_2.b set is kept.
        int size = contentUris.size();
        if (size != 0) {
            if (size != 1) {
                int capacity = a.a_2.k(contentUris.size());
                LinkedHashSet set = new LinkedHashSet<>(capacity);
                contentUriTriggers = set;
                V.k_2.u(contentUris, set);
            } else {
                contentUriTriggers = Collections.singleton(contentUris instanceof List ? ((List) contentUris).get(0)
                        : contentUris.iterator().next());
                g_2.d(contentUriTriggers, "singleton(...)");
            }
        }
        F.d_2 constraints = new F.d_2(networkRequest, 2, false, false, false, false, -1L, -1L, contentUriTriggers);
        ((O.o) builder.b).j = constraints;
        // The built request is handed to the WorkManager instance for this context and enqueued as
        // unique periodic work named avisos, through the tracer on the serial task executor.
        I_2 request = (I_2) builder.b();
        G.v_2 workManager = G.v_2.F(this);
        F.l_2 tracer = workManager.f.m;
        String operationName = "enqueueUniquePeriodic_".concat("avisos");
        i_2 executor = (i_2) workManager.h.a_3;
        g_2.d(executor, "workTaskExecutor.serialTaskExecutor");
        x0.a_2.m(tracer, operationName, executor, new G.y_2(workManager, 0, request));
        // POST_NOTIFICATIONS is a runtime permission from API 33. 0 is the granted result, and the
        // prompt uses request code 1.
        if (sdk >= 33 && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        g_2.e(intent, "i");
        super.onNewIntent(intent);
        // Links that resolve are loaded into the existing WebView; anything else leaves the
        // current page as it is.
        String str = resolveDeepLink(intent.getData());
        if (str != null) {
            if (web == null) {
                g_2.h("web");
                throw null;
            }
            web.loadUrl(str);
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
        r_2 task = new r_2(2, this);
        new X.a_2(task).start();
        G.v_2 workManager = G.v_2.F(this);
        // On every resume, a one-time request for the same Notificacoes worker is enqueued as
        // unique work named avisos-agora.
        List requests = f_2.j((F.D_2) new F.C_2(Notificacoes.class, 0).b());
        new G.s_2(workManager, "avisos-agora", 1, requests).F();
    }
}
