package br.com.welnolia.common.tracker.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.DeviceLocation;
import br.com.welnolia.common.tracker.auth.Auth;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;
import br.com.welnolia.common.tracker.network.ILocationServices;
import br.com.welnolia.common.tracker.network.LocationServicesBuilder;
import br.com.welnolia.common.tracker.network.TypedServiceResult;
import br.com.welnolia.common.tracker.service.LocationsSynchronizedReceiver;
import br.com.welnolia.common.tracker.tracker.TrackerDevice;

import java.util.List;

/**
 * Trabalhos em segundo plano do rastreador (WorkManager).
 */
public class Workers {

    private static final String SYNC_LOCATIONS_WORK = "syncLocations";

    /**
     * Máximo de posições na fila; as mais antigas além disso são descartadas.
     */
    static final int LIMIT_LOCATIONS = 10000;
    static final int SYNC_BATCH_SIZE = 100;

    private static Context applicationContext;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
        WorkManager.initialize(applicationContext, new Configuration.Builder().build());
    }

    /**
     * Pede a sincronização das posições assim que houver conexão; com uma já pendente, ela segue.
     */
    public static void scheduleSyncLocationsNow() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SyncLocationsWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(SYNC_LOCATIONS_WORK, ExistingWorkPolicy.KEEP, request);
    }

    /**
     * Envia a fila em lotes aos serviços de localização e apaga o que o servidor recebeu.
     */
    public static class SyncLocationsWorker extends Worker {

        public SyncLocationsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            Context context = getApplicationContext();
            AuthToken authToken = Auth.getAuthToken(context);
            Device device = DeviceBLL.getTrackerDevice(context);
            if (authToken == null || device == null) {
                return Result.success();
            }

            int deleted = LocationBLL.limitNumberOfLocations(context, LIMIT_LOCATIONS);
            if (deleted > 0) {
                Log.w(Log.TAG_SYNC, deleted + " posições antigas descartadas");
            }

            ILocationServices services = new LocationServicesBuilder()
                    .baseUrl(br.com.brirerix.android.welnolia.common.configuration.Configuration.getLocationServicesURL())
                    .authToken(authToken)
                    .build();

            List<DeviceLocation> locations;
            while (!(locations = LocationBLL.getLocationsToSync(context, SYNC_BATCH_SIZE)).isEmpty()) {
                TypedServiceResult<Integer> result = TypedServiceResult.executeServicesCall(
                        services.saveLocations(device.getTrackerId(), locations));
                if (!result.isSuccessful) {
                    Log.w(Log.TAG_SYNC, "Falha ao sincronizar posições: " + result.exceptionEnum);
                    return TrackerDevice.handleExceptionEnum(context, result.exceptionEnum) ? Result.failure() : Result.retry();
                }
                LocationBLL.deleteSynchronizedLocations(context, locations);
                LocationsSynchronizedReceiver.broadcastLocationsSynchronized(context);
                Log.i(Log.TAG_SYNC, locations.size() + " posições sincronizadas");
            }
            return Result.success();
        }
    }
}
