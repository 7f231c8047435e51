/*
 * The app's three notification channels, and the WebView cookie setup that the notices' worker
 * relies on to reach the portal as the signed-in user.
 */
package com.valsavia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Canais {
    private static final List<String> IDS = Collections.unmodifiableList(Arrays.asList("avisos", "mensagens", "lembretes"));

    private Canais() {
    }

    // The channel ids; the first is where a notice without a known channel goes.
    public static List<String> ids() {
        return IDS;
    }

    public static NotificationChannel avisos() {
        return new NotificationChannel(IDS.get(0), "Avisos", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel mensagens() {
        return new NotificationChannel(IDS.get(1), "Mensagens", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel lembretes() {
        return new NotificationChannel(IDS.get(2), "Lembretes", NotificationManager.IMPORTANCE_LOW);
    }

    // The portal's session cookie must be kept, for the page and for Notificacoes.
    public static void acceptCookies(WebView web) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(web, true);
    }
}
