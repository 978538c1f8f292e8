package app.vpn.status;

import android.os.Build;

/**
 * The ABI of the device is not supported.
 */
public class AbiNotSupportedException extends HydraException {
    public AbiNotSupportedException() {
        // Message includes Build.CPU_ABI, the device's primary ABI.
        super(String.format("ABI %s is not supported by HydraSDK", Build.CPU_ABI));
    }
}
