/*
 * Runs Notificacoes through WorkManager against a PortalStub HTTP server on this machine, with the
 * activity doing the enqueuing. Before each test the "portal" preference is pointed at the stub,
 * the static title list is emptied and WorkManager's singletons are cleared; after each test the
 * stub stops. avisosAgora waits for the one-off run, and posted reads what reached the shadow
 * NotificationManager.
 */
package com.valsavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.format.DateFormat;

import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {
    private Context context;
    /**
     * Today's date as yyyy-MM-dd, the form the activity is expected to store in "aberto" and the
     * date the notices are published under.
     */
    private final String hoje = DateFormat.format("yyyy-MM-dd", Calendar.getInstance()).toString();
    private PortalStub portal;

    @Before
    public void startPortal() throws Exception {
        context = RuntimeEnvironment.getApplication();
        portal = new PortalStub();
        // commit writes synchronously, so the address is stored before the activity or the worker
        // reads it.
        context.getSharedPreferences("ud", 0).edit().putString("portal", portal.url()).commit();
        // lista is static, so titles from an earlier test would otherwise still be in it.
        Notificacoes.lista.clear();
        // Robolectric gives each test a new application; WorkManager's singletons would outlive it.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // Clearing the delegate as well makes getInstance build a new WorkManager on this test's
        // application, configured through Aplicacao.
        WorkManagerImpl.setDelegate(null);
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    // Runs the main looper until avisos-agora has succeeded, or has run and waits for a retry.
    private WorkInfo avisosAgora(WorkInfo.State expected) throws Exception {
        WorkInfo info = null;
        for (int wait = 0; wait < 200; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            // get blocks on WorkManager's future; only the first WorkInfo under the name is
            // checked.
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("avisos-agora").get();
            info = infos.isEmpty() ? null : infos.get(0);
            boolean ran = info != null && info.getState() == expected && (info.getRunAttemptCount() > 0 || info.getState().isFinished());
            if (ran) {
                return info;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("avisos-agora did not run: " + info);
    }

    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns every notification posted and not cancelled during this test.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void firstLaunchCreatesChannelsAndPeriodicWork() throws Exception {
        // setup drives the activity to resume, which creates the channels and enqueues the
        // periodic work checked below.
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("avisos").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("mensagens").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("lembretes").getImportance());
        WorkInfo avisos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("avisos").get().get(0);
        // 900000 ms is 15 minutes, the shortest repeat interval WorkManager allows for periodic
        // work.
        assertEquals(900000L, avisos.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(NetworkType.CONNECTED, avisos.getConstraints().getRequiredNetworkType());
    }

    @Test
    public void resumeRecordsTheDateAndPostsTheNoticesSinceThen() throws Exception {
        // Two notices are dated today and one is long past. The second one's "outro" is not a
        // known channel, so it must land on avisos.
        portal.publicar(hoje, "{\"id\":7,\"titulo\":\"Reunião\",\"texto\":\"Às 18h\",\"canal\":\"mensagens\",\"url\":\"https://portal.example/r\"}");
        portal.publicar(hoje, "{\"id\":8,\"titulo\":\"Prazo\",\"texto\":\"Amanhã\",\"canal\":\"outro\"}");
        portal.publicar("2000-01-01", "{\"id\":9,\"titulo\":\"Antigo\",\"texto\":\"-\",\"canal\":\"avisos\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Reaching resume is expected to have stored today's date, which the worker then sends as
        // desde.
        assertEquals(hoje, context.getSharedPreferences("ud", 0).getString("aberto", null));
        avisosAgora(WorkInfo.State.SUCCEEDED);
        // Only the two notices from today are expected; the one from 2000 stays out because the
        // request asks for today onwards.
        assertEquals(2, posted().size());
        assertTrue(Notificacoes.lista.contains("Reunião") && Notificacoes.lista.contains("Prazo"));
        assertTrue(!Notificacoes.lista.contains("Antigo"));
        for (Notification notification : posted()) {
            // Reunião names mensagens and keeps it; Prazo's unknown channel falls back to avisos.
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE).equals("Reunião") ? "mensagens" : "avisos",
                    notification.getChannelId());
        }
    }

    @Test
    public void emptyOrUnreachablePortalPostsNothing() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The stub has nothing published, so the worker gets no notices and still succeeds.
        avisosAgora(WorkInfo.State.SUCCEEDED);
        portal.stop();
        // Pausing and resuming enqueues avisos-agora again, now with the stub stopped.
        controller.pause().resume();
        // The refused connection is an IOException, which the worker answers with retry, so the
        // work is back in ENQUEUED after one attempt.
        avisosAgora(WorkInfo.State.ENQUEUED);
        assertTrue(posted().isEmpty());
    }
}
