/*
 * The worker behind the avisos and avisos-agora work: asks the portal for the notices since the
 * day the app was last opened and posts each one as a notification on its channel.
 */
package com.valsavia.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Notificacoes extends Worker {
    /** Titles of the notices posted in this process, oldest first. */
    public static final List<String> lista = new CopyOnWriteArrayList<>();

    public Notificacoes(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("ud", 0);
        // The portal's address is a setting, so that a stand-in on this machine can answer.
        String base = prefs.getString("portal", "https://portal.example");
        JSONArray avisos;
        try {
            String body = get(base + "/api/avisos?desde=" + Uri.encode(prefs.getString("aberto", "")), CookieManager.getInstance().getCookie(base));
            avisos = new JSONArray();
            if (!body.trim().isEmpty()) {
                avisos = new JSONArray(body);
            }
        } catch (IOException unreachable) {
            return Result.retry();
        } catch (JSONException malformed) {
            return Result.failure();
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<String> canais = Canais.ids();
        for (int index = 0; index < avisos.length(); index++) {
            JSONObject aviso = avisos.optJSONObject(index);
            if (aviso == null) {
                continue;
            }
            int id = aviso.optInt("id", index);
            String canal = aviso.optString("canal");
            if (!canais.contains(canal)) {
                canal = canais.get(0);
            }
            // Tapping the notice opens its page in the app, or the portal's home without one.
            Intent abrir = new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW);
            if (!aviso.optString("url").isEmpty()) {
                abrir.setData(Uri.parse(aviso.optString("url")));
            }
            PendingIntent tocar = PendingIntent.getActivity(context, id, abrir, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            String titulo = aviso.optString("titulo");
            Notification notification = new NotificationCompat.Builder(context, canal)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(titulo)
                    .setContentText(aviso.optString("texto"))
                    .setContentIntent(tocar)
                    .setAutoCancel(true)
                    .build();
            manager.notify(id, notification);
            lista.add(titulo);
        }
        return Result.success();
    }

    private static String get(String url, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
