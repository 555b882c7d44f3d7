/*
 * Receives push messages and dispatches on the numeric "type" data field. A tracker-edited notice
 * downloads tracker info, but only when it names the tracker registered on this device. A logs
 * request starts the log-upload service, and any other type is ignored. Token refreshes are
 * forwarded to the server through the communication service.
 */
package br.com.welnolia.common.tracker.gcm;

import android.content.Context;
import android.content.Intent;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.enumerations.NotificationType;
import br.com.brirerix.android.welnolia.common.service.SendLogsService;
import br.com.welnolia.common.tracker.auth.Auth;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.service.CommunicationService;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        try {
            // A missing or non-numeric "type" throws NumberFormatException, as does a bad "data"
            // id inside the handler. The catch below logs either one and drops the message.
            long type = Long.parseLong(data.get("type"));
            if (type == NotificationType.TRACKER_EDITED.getCode()) {
                handleTrackerEditedNotification(this, data);
            }
            else if (type == NotificationType.REQUEST_LOGS.getCode()) {
                Log.d("APP: ", "Logs request.");
                startService(new Intent(this, SendLogsService.class));
            }
        }
        catch (Exception e) {
            Log.w(TAG, "error receiving message ", e);
        }
    }

    /*
     * Sincroniza as informações do rastreador quando a notificação
     * se refere ao rastreador cadastrado neste dispositivo.
     */
    private static void handleTrackerEditedNotification(final Context context, final Map<String, String> data) {
        Log.i(TAG, "Notificação de rastreador adicionado ou alterado recebida.");
        long trackerId = Long.parseLong(data.get("data"));
        Log.i(TAG,"Notificação do rastreador: " + trackerId);
        // Three guards apply in order: an account must exist, a tracker device must be stored, and
        // its id must equal the one in the message. For example, a notice for tracker 42 on a
        // device holding tracker 17 does nothing.
        if (Auth.hasAccount(context)) {
            Device trackerDevice = DeviceBLL.getTrackerDevice(context);
            if (trackerDevice != null) {
                if (trackerDevice.getTrackerId() == trackerId) {
                    CommunicationService.syncDownTrackerInfo(context);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.i("MyFirebaseMessagingService", "Refreshed token: " + token);
        // The new token is only logged here; sendRegistrationId receives just the context.
        CommunicationService.sendRegistrationId(this);
    }
}
