/*
 * Robolectric tests of MainActivity as seen from outside: which URL its WebView loads for no link,
 * an accepted deep link or a rejected one, at launch and through a later intent; the WebView
 * settings; and the colours and bar appearance for day, night and applyThemeColors. Every test
 * starts from launch, which runs the activity through setup so it reaches the resumed state before
 * any assertion. The last test also checks that ReflectThrowable found Throwable's addSuppressed
 * method.
 */
package com.valsavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://portal.example/?origem=app";
    /**
     * The code form these tests expect to be accepted; its upper-case copy and a shorter code are
     * expected to be rejected in otherLinksLeaveTheCurrentPage.
     */
    private static final String CODE = "0123456789abcdef0123456789abcdef0123456789abcdef";

    private static ActivityController<MainActivity> launch(String link) {
        // With no link the activity gets a plain ACTION_MAIN intent; with a link it gets
        // ACTION_VIEW with the link as data, as a tapped link would give.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static String loaded(ActivityController<MainActivity> controller) {
        // A rejected link loads nothing, so this still returns the page loaded before it; the
        // tests rely on that to tell that a link was ignored.
        return shadowOf(controller.get().web).getLastLoadedUrl();
    }

    @Test
    public void launchWithoutLinkOpensThePortalHome() {
        WebView web = launch(null).get().web;
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getUserAgentString().endsWith(" UDApp/1"));
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        // Both file access and content access must be off; the assertion fails if either is on.
        assertFalse(settings.getAllowFileAccess() || settings.getAllowContentAccess());
        // Zero is a fully transparent colour, so what shows behind the page is fundo's background,
        // which assertTheme checks.
        assertEquals(0, shadowOf(web).getBackgroundColor());
    }

    @Test
    public void deepLinksOpenTheirPageAtLaunchAndWhileOpen() {
        // A custom-scheme link that carries a code in c is expected to load the portal's account
        // page with the same code in app-codigo.
        assertEquals("https://portal.example/conta?app-codigo=" + CODE, loaded(launch("exampleapp://x?c=" + CODE)));
        ActivityController<MainActivity> controller = launch("https://portal.example/aulas?d=1");
        assertEquals("https://portal.example/aulas?d=1", loaded(controller));
        // A link delivered while the activity is already open goes through newIntent and must load
        // too; the www host counts as the portal.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/notas")));
        assertEquals("https://www.portal.example/notas", loaded(controller));
    }

    @Test
    public void otherLinksLeaveTheCurrentPage() {
        // The upper-case code is rejected, so the launch falls back to the portal home.
        ActivityController<MainActivity> controller = launch("exampleapp://x?c=" + CODE.toUpperCase());
        assertEquals(HOME, loaded(controller));
        // The links, in order: a code that is too short, no code at all, plain http, another host,
        // and a mail link; each must leave the home page loaded.
        for (String link : new String[]{"exampleapp://x?c=0123abcd", "exampleapp://x", "http://portal.example/",
                "https://outro.example/", "mailto:a@portal.example"}) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            // The link is the assertion message, so a failure names the link that was wrongly
            // loaded.
            assertEquals(link, HOME, loaded(controller));
        }
    }

    private static void assertTheme(MainActivity activity, int background, boolean lightStatus, boolean lightNavigation) {
        FrameLayout fundo = activity.fundo;
        // The background is read as a ColorDrawable, so the activity must set fundo's background
        // as a plain colour or this cast fails.
        assertEquals(background, ((ColorDrawable) fundo.getBackground()).getColor());
        WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(activity.getWindow(), fundo);
        assertEquals(lightStatus, bars.isAppearanceLightStatusBars());
        assertEquals(lightNavigation, bars.isAppearanceLightNavigationBars());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModePaintsNearBlackWithDarkBars() {
        // At night the background is expected to be 0xFF0A0A0A and neither the status bar nor the
        // navigation bar is set to light appearance.
        assertTheme(launch(null).get(), 0xFF0A0A0A, false, false);
    }

    @Test
    public void dayModePaintsWhiteEdgeToEdge() {
        MainActivity activity = launch(null).get();
        assertTheme(activity, 0xFFFFFFFF, true, true);
        // A status bar colour of zero is transparent, so fundo's white shows through the status
        // bar.
        assertEquals(0, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void unparsableColoursAreIgnoredOrFallBack() {
        MainActivity activity = launch(null).get();
        // With the first argument unparsable nothing changes, even though the second one parses;
        // the white theme from launch remains.
        activity.applyThemeColors("claro", "#000000");
        assertTheme(activity, 0xFFFFFFFF, true, true);
        // With the first argument black and the second unparsable, the black is applied and both
        // bars lose their light appearance.
        activity.applyThemeColors("#000000", "escuro");
        assertTheme(activity, 0xFF000000, false, false);
    }

    @Test
    public void suppressedLookupFindsAddSuppressed() throws Exception {
        assertEquals(Throwable.class.getMethod("addSuppressed", Throwable.class), kotlin.internal.ReflectThrowable.addSuppressed);
    }
}
