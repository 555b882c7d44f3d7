/*
 * Covers the app's Firebase messaging service and log archives. push sends an intent with the
 * messaging-event action and from, type and data extras straight to MyFirebaseMessagingService,
 * then runs the started services. As the tests expect, type 1 carries a tracker id whose data is
 * fetched again, and type 2 asks for the log folder to be uploaded; a new-token intent is
 * delivered the same way. The last test checks Zip.unzipFile against one-entry archives built by
 * archive.
 */
package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.TextView;

import br.com.brirerix.android.welnolia.common.utils.Zip;
import br.com.brirerix.android.welnolia.visits.ui.main.ActivityMain_;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.gcm.MyFirebaseMessagingService;
import br.com.welnolia.common.tracker.service.CommunicationService;

import backend.StubBackend;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushAndLogsTest extends AppTestCase {

    /** Starts the messaging service with a push, as the push client does. */
    private void push(String type, String data) {
        // The intent names the service class explicitly and is started on the application.
        app.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setClass(app, MyFirebaseMessagingService.class)
                .putExtra("from", "fleet-backend").putExtra("type", type).putExtra("data", data));
        runStartedServices();
    }

    @Test
    public void trackerEditedPushUpdatesTheStoredTracker() {
        signIn("EQUIPE-123");
        long trackerId = DeviceBLL.getTrackerDevice(app).getTrackerId();
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class).setup().get();
        runStartedServices();
        backend.renameTracker(trackerId, "Equipe Sul");

        // A type-1 push for a different tracker id, and a push of unknown type x for the right id,
        // must both leave the stored name unchanged.
        push("1", String.valueOf(trackerId + 1));
        push("x", String.valueOf(trackerId));
        assertEquals("Equipe Teste", DeviceBLL.getTrackerDevice(app).getName());

        // The matching push refetches the tracker from the backend, and the open main screen shows
        // the new name.
        push("1", String.valueOf(trackerId));
        assertEquals("Equipe Sul", DeviceBLL.getTrackerDevice(app).getName());
        assertEquals("Equipe Sul", ((TextView) main.findViewById(R.id.info_name)).getText().toString());
    }

    @Test
    public void requestLogsPushUploadsTheLogFolder() throws Exception {
        signIn("EQUIPE-123");

        // An empty data extra is enough for the log request.
        push("2", "");

        assertEquals(1, backend.uploads().size());
        StubBackend.Upload upload = backend.uploads().get(0);
        // The upload is identified by the Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), upload.deviceId);
        // The body must be a zip whose first entry is log.txt. Reading that entry to its end must
        // find the line logged when the tracker was created with its id.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("log.txt", entry.getName());
            String log = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("Criando rastreador com trackerId:" + DeviceBLL.getTrackerDevice(app).getTrackerId()));
        }
    }

    @Test
    public void newTokenIsSentOnceWhenLoggedIn() {
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).setClass(app, MyFirebaseMessagingService.class)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, FirebaseInstanceId.getInstance().getToken());
        app.startService(newToken);
        runStartedServices();
        signIn("EQUIPE-123");
        // Records how many registration ids the backend holds right after login, whatever tokens
        // that login sent.
        int sentAtLogin = backend.registrationIds("EQUIPE-123").size();

        // putExtra replaces the token on the same intent object, so the second start carries the
        // new token.
        app.startService(newToken.putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok-novo-777"));
        runStartedServices();
        // A later restoreTracker must not send the token again: exactly one more id, the new
        // token, is expected on top of the count at login.
        CommunicationService.restoreTracker(app);
        runStartedServices();

        List<String> sent = backend.registrationIds("EQUIPE-123");
        assertEquals(sentAtLogin + 1, sent.size());
        assertEquals("tok-novo-777", sent.get(sent.size() - 1));
        assertEquals("4.0.0", backend.lastDeviceHeaders("EQUIPE-123").get("X-App"));
        assertEquals("Android", backend.lastDeviceHeaders("EQUIPE-123").get("X-System-Name"));
    }

    /**
     * Writes logs.zip in the cache dir, replacing any earlier one, with a single entry holding the
     * byte x under the given name. Try-with-resources closes the stream, so the archive is
     * complete before it is read.
     */
    private File archive(String entryName) throws Exception {
        File archive = new File(app.getCacheDir(), "logs.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write("x".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return archive;
    }

    @Test
    public void unzipExtractsInsideTheTargetOnly() throws Exception {
        File target = new File(app.getCacheDir(), "destino");
        target.mkdirs();
        // A nested entry path must create its subfolder under the target.
        Zip.unzipFile(archive("log/log.txt").getPath(), target.getPath(), true);
        assertTrue(new File(target, "log/log.txt").exists());

        try {
            // An entry whose name climbs out of the target with .. must raise ZipException and
            // leave no file beside the target.
            Zip.unzipFile(archive("../fora.txt").getPath(), target.getPath(), true);
            fail("entry outside the target was extracted");
        } catch (ZipException expected) {
            assertFalse(new File(app.getCacheDir(), "fora.txt").exists());
        }
        // Lists the test process's open file descriptors, which needs a /proc file system, and
        // none may resolve to logs.zip. The archive must therefore be closed even when extraction
        // throws.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("logs.zip"));
        }
    }
}
