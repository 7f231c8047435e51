/*
 * Run on a thread at each resume: writes the WebView's cookies to disk, so the session that
 * Notificacoes sends to the portal survives the process.
 */
package com.valsavia.app;

import android.webkit.CookieManager;

public final class SalvarCookies implements Runnable {
    @Override
    public void run() {
        CookieManager.getInstance().flush();
    }
}
