/*
 * Zips the app's log directory and uploads the archive with an HTTP POST. onHandleIntent checks
 * connectivity, compresses the log folder into tmp/logs.zip under the files directory, picks a
 * device identifier, and passes the archive to sendFile, which posts it and logs the reply.
 * IntentService runs each request on its worker thread one at a time, so the blocking OkHttp call
 * stays off the main thread. A failure at any step is logged and swallowed.
 */
package br.com.brirerix.android.welnolia.common.service;

import android.app.IntentService;
import android.content.Intent;

import br.com.brirerix.android.welnolia.common.configuration.Configuration;
import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.logging.LogConfigurator;
import br.com.brirerix.android.welnolia.common.utils.ConnectionUtils;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;
import br.com.brirerix.android.welnolia.common.utils.Zip;
import br.com.welnolia.common.tracker.gcm.GcmRegistration;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SendLogsService extends IntentService {

    private final static String ZIP_FILE_NAME = "logs.zip";

    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Objeto para comunicação HTTP
     */
    private final OkHttpClient client = new OkHttpClient();


    public SendLogsService() {
        super("SendLogsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a connection the request is dropped, and nothing is queued for a retry.
        if (!ConnectionUtils.isConnected(this)) {
            return;
        }

        File filesDir = LogConfigurator.getInstance().getLogDir(this);
        File tempZipDir = new File(getFilesDir(), "tmp");
        File logFile = new File(tempZipDir,ZIP_FILE_NAME);
        try {
            // Writes the file that logFile points at and replaces any archive left over from an
            // earlier run.
            Zip.zipDir(ZIP_FILE_NAME, filesDir, tempZipDir.getAbsolutePath());

            // The registration id is the preferred identifier, and SystemUtils.getDeviceId is used
            // only when that id is null.
            String deviceId = GcmRegistration.getRegistrationId(this);
            if (deviceId == null) {
                deviceId = SystemUtils.getDeviceId(this);
            }

            sendFile(logFile, deviceId);
        } catch (Exception e) {
            Log.e("COMMON: ", "Erro ao enviar o arquivo de log:", e);
        }
    }

    private String sendFile(File logFile, String deviceId) {
        String url = Configuration.getBaseServiceURL() + "/UploadLogs";

        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MEDIA_TYPE_STREAM, logFile))
                .header("device_id", deviceId)
                .build();

        String responseBody = null;

        try (Response response = client.newCall(request).execute()) {
            // Non-2xx statuses are turned into an IOException, so they reach the same catch and
            // logging path as network errors.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            responseBody = response.body().string();
            Log.d("SYNC: ", "Resposta recebida após enviar os logs: " + responseBody);

        } catch (Exception e) {
            Log.e("COMMON: ", "Erro ao enviar o arquivo de logs: ", e);
        }

        // Null when the call failed; onHandleIntent ignores this return value.
        return responseBody;
    }

}
