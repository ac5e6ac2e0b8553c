/*
 * Subclasses supply the five callbacks and drive the object with start and stop. A repeated start
 * does nothing because of the started flag, and stop does nothing unless start registered the
 * receiver. The broadcast receiver and the headset proxy listener both write connectedDevice, the
 * only device state kept, and getBluetoothDeviceName reads it. A headset disconnect always clears
 * it, while an A2DP disconnect clears it only for the same device.
 */
package com.norbetra.antiradar.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

/**
 * Between start and stop, follows the Bluetooth headset and A2DP profile broadcasts and reports
 * connections and SCO audio changes to the subclass. The last connected device is kept for
 * getBluetoothDeviceName; a headset already connected at start is found through the profile proxy.
 */
public abstract class BluetoothHeadsetUtils {

    private final Context context;
    private BluetoothDevice connectedDevice;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // For the two connection actions, an intent without a state extra counts as a
            // disconnect. The audio action compares against its own audio states instead.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    connectedDevice = device;
                    onHeadsetConnected();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    connectedDevice = null;
                    onHeadsetDisconnected();
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    connectedDevice = device;
                    onA2DPConnected();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED && device != null && device.equals(connectedDevice)) {
                    connectedDevice = null;
                }
            } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED)
                    onScoAudioConnected();
                else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED)
                    onScoAudioDisconnected();
            }
        }
    };

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Reading the proxy's devices may need a Bluetooth permission. Without it, the
            // SecurityException is swallowed and no connection is reported.
            try {
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                if (!devices.isEmpty()) {
                    // When several headsets are connected, only the first in the list is kept and
                    // reported.
                    connectedDevice = devices.get(0);
                    onHeadsetConnected();
                }
            } catch (SecurityException e) {
            }
            // The proxy is closed after this single query, so later changes reach the object only
            // through the receiver.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }
    };

    public BluetoothHeadsetUtils(Context context) {
        this.context = context;
    }

    public void start() {
        if (started)
            return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        // The flag is set before the proxy lookup, so a second start cannot register the receiver
        // twice.
        started = true;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, the receiver stays registered but a headset that was already
        // connected is never looked up.
        if (adapter != null)
            adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
    }

    public void stop() {
        if (!started)
            return;

        context.unregisterReceiver(receiver);
        // connectedDevice is left as it was, so getBluetoothDeviceName can still name the last
        // device after stop.
        started = false;
    }

    /**
     * Null when no device is connected or its name may not be read.
     */
    public String getBluetoothDeviceName() {
        if (connectedDevice == null)
            return null;

        try {
            return connectedDevice.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public abstract void onHeadsetConnected();

    public abstract void onHeadsetDisconnected();

    public abstract void onA2DPConnected();

    public abstract void onScoAudioConnected();

    public abstract void onScoAudioDisconnected();
}
