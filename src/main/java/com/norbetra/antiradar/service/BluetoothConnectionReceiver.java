/*
 * Starts or stops the app's main service when a Bluetooth device connects or disconnects, based on
 * the app's settings file. StartOnBluetooth and StopOnBluetooth each switch on one direction and
 * default to off. BluetoothAllDevices defaults to true and lets any device trigger the action.
 * When it is false, the device's name must match a saved list.
 */
package com.norbetra.antiradar.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import uz.radaraniqlovchi.azizbek.R;

public class BluetoothConnectionReceiver extends BroadcastReceiver {

    /**
     * Null and empty names never match. A missing list falls back to an empty set, so nothing
     * matches. The comparison ignores case, so a saved Car Audio matches a device named CAR AUDIO.
     */
    private boolean isAllowedDevice(SharedPreferences prefs, String deviceName) {
        if ((deviceName == null) || (deviceName.length() == 0)) {
            return false;
        }

        Set<String> history = prefs.getStringSet("BluetoothDeviceList", new HashSet<String>());

        for (String name : history) {
            if (name.equalsIgnoreCase(deviceName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.settings_preference_file_name), Context.MODE_PRIVATE);

            if (!prefs.getBoolean("StartOnBluetooth", false)) {
                return;
            }

            if (prefs.getBoolean("BluetoothAllDevices", true)) {
                MainServiceTrigger.startMainService(context);
            } else {
                // getName can return null when the name isn't available, and isAllowedDevice then
                // rejects the device.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();

                if (isAllowedDevice(prefs, deviceName)) {
                    MainServiceTrigger.startMainService(context);
                }
            }
        } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.settings_preference_file_name), Context.MODE_PRIVATE);

            if (!prefs.getBoolean("StopOnBluetooth", false)) {
                return;
            }

            if (prefs.getBoolean("BluetoothAllDevices", true)) {
                MainServiceTrigger.exitApp(context);
            } else {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();

                if (isAllowedDevice(prefs, deviceName)) {
                    MainServiceTrigger.exitApp(context);
                }
            }
        }
    }
}
