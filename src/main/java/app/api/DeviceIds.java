/*
 * Reads device identifiers through a list of providers, each of which takes one hardware or
 * platform ID from a Context. The static block fills the list once, when the class loads, in a
 * fixed order: Android ID, Wi-Fi MAC, Bluetooth address, telephony device ID and SIM serial. A
 * caller walks the providers and calls getId on each one. Each provider returns whatever its
 * platform API returns.
 */
package app.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceIds {

    /**
     * The list is public and mutable, so callers can add or remove providers; its order is the
     * order set by the static block below.
     */
    public static List<IdProvider> providers = new ArrayList<>();

    static {
        providers.add(new AndroidIdProvider());
        providers.add(new WifiMacProvider());
        providers.add(new BluetoothAddressProvider());
        providers.add(new DeviceIdProvider());
        providers.add(new SimSerialProvider());
    }

    public interface IdProvider {
        /**
         * Method will return a device id.
         *
         * @param context Context
         * @return String that represents a device id
         */
        String getId(Context context);
    }

    public static class AndroidIdProvider implements IdProvider {
        @SuppressLint("HardwareIds")
        @Override
        public String getId(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
    }

    public static class WifiMacProvider implements IdProvider {
        @SuppressLint("HardwareIds")
        @Override
        public String getId(Context context) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // With no connection info the provider returns an empty string instead of null.
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            } else {
                return "";
            }
        }
    }

    public static class BluetoothAddressProvider implements IdProvider {
        @SuppressLint("HardwareIds")
        @Override
        public String getId(Context context) {
            return BluetoothAdapter.getDefaultAdapter().getAddress();
        }
    }

    public static class DeviceIdProvider implements IdProvider {
        /**
         * Both telephony providers call APIs that need the phone-state permission; the lint
         * suppression only silences the check and does not grant the permission.
         */
        @SuppressLint({"MissingPermission", "HardwareIds"})
        @Override
        public String getId(Context context) {
            TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            return manager.getDeviceId();
        }
    }

    public static class SimSerialProvider implements IdProvider {
        @SuppressLint({"MissingPermission", "HardwareIds"})
        @Override
        public String getId(Context context) {
            TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            return manager.getSimSerialNumber();

        }
    }

}
