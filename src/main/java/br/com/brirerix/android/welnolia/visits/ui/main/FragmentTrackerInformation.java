/*
 * Shows the tracker device's id, name, IMEI, phone number, time zone and tracking interval. It
 * reloads them on resume, and whenever a tracker-changed local broadcast arrives while the
 * fragment is resumed.
 */
package br.com.brirerix.android.welnolia.visits.ui.main;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.service.CommunicationService;

public class FragmentTrackerInformation extends Fragment {

    protected TextView idView = null;
    protected TextView nameView = null;
    protected TextView imeiView = null;
    protected TextView phoneNumberView = null;
    protected TextView timezoneView = null;
    protected TextView intervalView = null;

    protected void initialize() {
    }

    private final CommunicationService.TrackerChangedReceiver trackerChangedReceiver =
            new CommunicationService.TrackerChangedReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Device trackerDevice = DeviceBLL.getTrackerDevice(getActivity());
                    loadDevice(trackerDevice);
                }
            };

    @Override
    public void onPause() {
        trackerChangedReceiver.unregisterLocalBroadcast(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        trackerChangedReceiver.registerLocalBroadcast(getActivity());
        loadDevice(DeviceBLL.getTrackerDevice(getActivity()));
        super.onResume();
    }

    /**
     * Does nothing for a null device, leaving the last values shown. Otherwise it writes all six
     * view fields, so they must be assigned before onResume. Time zone and interval are shown as
     * the plain String.valueOf of their values.
     */
    private void loadDevice(Device device) {
        if (device != null) {
            this.idView.setText(Long.toString(device.getTrackerId()));
            this.nameView.setText(device.getName());
            this.imeiView.setText(device.getIMEI());
            this.phoneNumberView.setText(device.getPhoneNumber());
            this.timezoneView.setText(String.valueOf(device.getTimeZone()));
            this.intervalView.setText(String.valueOf(device.getTrackingInterval()));
        }
    }
}
