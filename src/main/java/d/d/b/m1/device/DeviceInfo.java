/*
 * Gathers device and network details and turns them into request parameters. The constructor
 * reuses a persisted device id; only when none is stored does it take the first non-empty id from
 * the registered providers, or a random UUID, and persist it for later instances. Name, mobile
 * codes, advertising id and time zone are fixed at construction. buildParams formats them and adds
 * country and language from the locale current at call time. The settings object must also be a
 * StorageHolder, or the constructor throws ClassCastException.
 */
package d.d.b.m1.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import app.common.util.Utils;
import app.hydra.core.StorageHolder;
import app.api.DeviceIds;
import app.api.DeviceInfoSettings;
import app.hydra.core.storage.LocalStorage;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Used for constructing some client-specific parameters.
 */
public class DeviceInfo {
	public final String deviceId;
	public final String deviceType;
	public final String deviceName;

	public final String mobileNetworkCode;
	public final String mobileCountryCode;

	public final String advertisingId;

	public final String timeZone;

	public DeviceInfo(Context context, DeviceInfoSettings settings) {
		StorageHolder storageHolder = (StorageHolder) settings;
		String deviceId = storageHolder.storage.getString("pref_hydrasdk_device_id", "");
		// A missing key falls back to the empty default, so generation runs only on first use or
		// after the stored id is cleared.
		if (TextUtils.isEmpty(deviceId)) {
			// the first non-empty id of the providers is stored, else a random one
			Iterator<DeviceIds.IdProvider> iterator = DeviceIds.providers.iterator();
			// The loop ends at the first provider yielding a non-empty normalized id, or with a
			// random UUID once providers run out. Both paths persist the id before breaking.
			while (true) {
				if (!iterator.hasNext()) {
					deviceId =
					UUID.randomUUID().toString().toLowerCase().replaceAll("[^A-Za-z0-9]", ""); // regex here keeps only 0-9a-z
					LocalStorage.Editor editor = storageHolder.storage.edit();
					editor.values.put("pref_hydrasdk_device_id", deviceId);
					editor.commit();
					break;
				}
				DeviceIds.IdProvider provider = iterator.next();
				try {
					// A provider that throws, or returns null and so fails in toLowerCase, is
					// skipped by the catch. An id left empty after stripping also moves on to the
					// next provider.
					deviceId = provider.getId(context).toLowerCase().replaceAll("[^A-Za-z0-9]", "");
					if (!TextUtils.isEmpty(deviceId)) {
						LocalStorage.Editor editor = storageHolder.storage.edit();
						editor.values.put("pref_hydrasdk_device_id", deviceId);
						editor.commit();
						break;
					}
				} catch (Throwable ignored) {
				}
			}
		}
		this.deviceId = deviceId;
		deviceType = "android";

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		// Avoids repeating the brand: for model "Pixel 7" and manufacturer "Google", the name is
		// the capitalized manufacturer plus " Pixel 7". A model already starting with the
		// manufacturer is used alone, and this check is case-sensitive.
		if (model.startsWith(manufacturer)) {
			deviceName = Utils.capitalize(model);
		} else {
			deviceName = Utils.capitalize(manufacturer) + " " + model;
		}

		mobileNetworkCode = getMobileNetworkCode(context);
		mobileCountryCode = getMobileCountryCode(context);
		advertisingId = getAdvertisingIdSilently(context);
		readLimitAdTrackingSilently(context);
		timeZone = TimeZone.getDefault().getID();
	}

	/**
	 * Builds a new map on every call. Country and language are read now, so a later locale change
	 * shows up while the other values stay as constructed.
	 */
	public Map<String, String> buildParams(String clientCarrierId) {
		Map<String, String> params = new HashMap<>();
		// The carrier id goes first and the device id after it as the suffix.
		Utils.putParam(params, "device_id", encodeDeviceId(clientCarrierId, deviceId));
		Utils.putParam(params, "device_type", deviceType);
		Utils.putParam(params, "device_name", deviceName);
		Utils.putParam(params, "mnc", mobileNetworkCode);
		Utils.putParam(params, "mcc", mobileCountryCode);
		Utils.putParam(params, "idfa", advertisingId);
		Utils.putParam(params, "tz", timeZone);
		Utils.putParam(params, "country", Locale.getDefault().getCountry());
		Utils.putParam(params, "locale", Locale.getDefault().getLanguage());

		return params;
	}

	/**
	 * The operator string is MCC followed by MNC, and the length check needs at least five
	 * characters. Example: "310026" gives "26", because parsing drops the leading zero. A missing
	 * service, a short string or non-numeric digits give null.
	 */
	private static String getMobileNetworkCode(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String networkOperator = telephonyManager.getNetworkOperator();
			if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() > 4) {
				try {
					return Integer.toString(Integer.parseInt(networkOperator.substring(3)));
				} catch (Throwable ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * Same source and checks as getMobileNetworkCode, but takes the first three characters:
	 * "310026" gives "310".
	 */
	private static String getMobileCountryCode(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String networkOperator = telephonyManager.getNetworkOperator();
			if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() > 4) {
				try {
					return Integer.toString(Integer.parseInt(networkOperator.substring(0, 3)));
				} catch (Throwable ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * Resolved by reflection, so the class runs without the advertising library present. Any
	 * exception, including a null info object, yields an empty string.
	 */
	private String getAdvertisingIdSilently(Context context) {
		try {
			Object advertisingIdInfo = loadAdvertisingInfo(context);
			return (String) advertisingIdInfo.getClass().getMethod("getId").invoke(advertisingIdInfo);
		} catch (Exception ignored) {
			return "";
		}
	}

	private void readLimitAdTrackingSilently(Context context) {
		try {
			Object advertisingIdInfo = loadAdvertisingInfo(context);
			// the flag is read but not used
			Boolean limitAdTracking = (Boolean) advertisingIdInfo.getClass().getMethod("isLimitAdTrackingEnabled").invoke(advertisingIdInfo);
			if (limitAdTracking != null) {
				limitAdTracking.booleanValue();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * The looked-up method is static, hence the null receiver in invoke. The declared reflection
	 * exceptions surface when the class or method is missing or the call fails.
	 */
	public final Object loadAdvertisingInfo(Context context)
	throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
		.getMethod("getAdvertisingIdInfo", Context.class)
		.invoke(null, context);
	}

	
	/**
	 * Carrier "c" and device "d" become Base64 of "c_d" without padding or line breaks; a null id is
	 * formatted as "null".
	 */
	static String encodeDeviceId(String clientCarrierId, String deviceId) {
		// getBytes() uses the platform default charset, which is UTF-8 on Android.
		String carrierAndDeviceId = String.format("%s_%s", clientCarrierId, deviceId);
		return Base64.encodeToString(carrierAndDeviceId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
