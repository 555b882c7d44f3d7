package br.com.welnolia.common.tracker.bll;

import android.content.Context;

import br.com.brirerix.android.welnolia.common.model.DeviceLocation;
import br.com.welnolia.common.tracker.data.LibDatabase;
import br.com.welnolia.common.tracker.data.TrackerLocation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Data Acccess Layer para localizações.
 *
 */
class LocationDAL {

    private static Comparator<DeviceLocation> compareCollectedTime = (o1, o2) -> (int) (o1.getCollectedTime().getTime() - o2.getCollectedTime().getTime());

    /**
     * Obtém a quantidade de localizações ainda não sincronizadas.
     *
     * @param context Define o contexto da chamada ao método.
     * @return Quantidade de localizações.
     */
    public int getCountLocationsToSync(Context context) {
        // Counts rows still waiting to be synced.
        return LibDatabase.getInstance(context).locationDao().getCountLocationsToSync();
    }

    /**
     * Limita a quantidade de localizações não sincronizadas, excluindo as mais velhas.
     *
     * @param context        Define o contexto da chamada ao método.
     * @param limitLocations Número limite de localizações.
     */
    public int limitNumberOfLocations(Context context, int limitLocations) {
        // Deletes only the surplus, e.g. 1200 queued with a limit of 1000 removes 200; which rows
        // go is left to deleteOldestLocations.
        int count = getCountLocationsToSync(context);
        int deletions = 0;
        if (count > limitLocations) {
            int locationsToBeDeleted = count - limitLocations;
            deletions = LibDatabase.getInstance(context).locationDao().deleteOldestLocations(locationsToBeDeleted);
        }

        return deletions;
    }
    /**
     * Deleta as locations informadas.
     *
     * @param context   Define o contexto da chamada ao método.
     * @param locations Lista de localizações a serem excluídas.
     * @return Número de localizações excluídas.
     */
    public int deleteSynchronizedLocations(Context context, List<DeviceLocation> locations) {
        // Only ids are used, so each location must carry the id set when it was inserted or read.
        // An empty list gives an empty array. The result is the DAO's count, which can be lower
        // than the list size if some rows are already gone.
        long ids[] = new long[locations.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = locations.get(i).getId();
        }

        int affectedRows = LibDatabase.getInstance(context).locationDao().deleteSynchronizedLocations(ids);

        return affectedRows;
    }

    public List<DeviceLocation> getLocationsToSync(Context context, int limit) {
        // Each row is copied with its id and event fields, so it can later be deleted by id after
        // sync.
        List<TrackerLocation> locationsTrackerList =  LibDatabase.getInstance(context).locationDao().getLocationsToSync(limit);

        List<DeviceLocation> locationsDeviceList = new ArrayList<>();

        for (TrackerLocation loc : locationsTrackerList){
            DeviceLocation deviceLocation = new DeviceLocation();
            deviceLocation.setId(loc.id);
            deviceLocation.setLatitude(loc.latitude);
            deviceLocation.setLongitude(loc.longitude);
            deviceLocation.setCollectedTime(loc.time);
            deviceLocation.setSpeed(loc.speed);
            deviceLocation.setAccuracy(loc.accuracy);
            deviceLocation.setBattery(loc.battery);
            deviceLocation.setEvent(loc.event);
            deviceLocation.setEventDescription(loc.eventDescription);

            locationsDeviceList.add(deviceLocation);
        }

        return locationsDeviceList;
    }

    public void insertLocation(Context context, DeviceLocation location) {

        TrackerLocation trackerLocation = new TrackerLocation();
        // Coordinates are taken from getPosition(), not from the latitude and longitude getters.
        trackerLocation.latitude = location.getPosition().latitude;
        trackerLocation.longitude = location.getPosition().longitude;
        trackerLocation.time = location.getCollectedTime();
        trackerLocation.speed = location.getSpeed();
        trackerLocation.accuracy = location.getAccuracy();
        trackerLocation.battery = location.getBattery();
        trackerLocation.event = location.getEvent();
        trackerLocation.eventDescription = location.getEventDescription();
        LibDatabase.getInstance(context).locationDao().insert(trackerLocation);

        // atualiza o id da localização que a função recebeu por referência no parâmetro
        location.setId(trackerLocation.id);
    }

}
