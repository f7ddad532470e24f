/*
 * Builds a device identifier and caches it in the "Application" preference group under KEY_UUID,
 * so later calls return the stored string unchanged. Each source value is prefixed with a tag
 * naming where it came from ("imei", "wifi", "sn" or "id"). Any exception during lookup falls back
 * to a random UUID, which is cached the same way.
 */
package com.solrivik.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solrivik.dm.StorageManager;

import java.util.UUID;

public class Device {

	public static final String KEY_UUID      = "uuid";
	
	
	/**
	 * Treats null, empty or whitespace-only text and the literal string "null" as absent, so such
	 * values are never returned or cached as an id.
	 */
	private static boolean isNotNull(String val){
		return val != null && val.trim().length() > 0 && !"null".equals(val);
	}
	
	/**
	 * Returns the cached id if present; otherwise tries IMEI, Wi-Fi MAC,
	 * SIM serial number and finally a random UUID, caching the first usable one with its prefix.
	 */
	public static String getDeviceId(Context context) {
		StringBuffer sb = new StringBuffer();
		// The empty default fails isNotNull, so a first call with nothing cached goes on to the
		// hardware lookups.
		String uuid = StorageManager.getInstance(context).getPreferValue("Application", KEY_UUID, "");
		if (isNotNull(uuid)) {
			sb.append(uuid);
			return sb.toString();
		}
		
		try{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        String telephoneId = tm.getDeviceId();
	        if (isNotNull(telephoneId)){
	        	sb.append("imei");
	        	sb.append(telephoneId);
	        	StorageManager.getInstance(context).putPreferValue("Application", KEY_UUID, sb.toString());
	        	return sb.toString();
	        }
			
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wi = wm.getConnectionInfo();
	        String wifiMac = wi.getMacAddress();
	        if (isNotNull(wifiMac)){
	        	// Colons become dashes before use, e.g. "aa:bb:cc" is returned and stored as
	        	// "wifiaa-bb-cc".
	        	wifiMac = wifiMac.replaceAll(":", "-");
	        	sb.append("wifi");
	        	sb.append(wifiMac);
	        	StorageManager.getInstance(context).putPreferValue("Application", KEY_UUID, sb.toString());
	        	return sb.toString();
	        }
			// Reuses the TelephonyManager fetched for the IMEI check.
			String serialNumber = tm.getSimSerialNumber();
			if (isNotNull(serialNumber)){
				sb.append("sn");
				sb.append(serialNumber);
				StorageManager.getInstance(context).putPreferValue("Application", KEY_UUID, sb.toString());
				return sb.toString();
			}
			String id = UUID.randomUUID().toString();
			if (isNotNull(id)){
				sb.append("id");
				sb.append(id);
				StorageManager.getInstance(context).putPreferValue("Application", KEY_UUID, sb.toString());
				return sb.toString();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// A null system service or a SecurityException from the telephony or Wi-Fi calls lands
			// here, and the random id is still cached.
			String id = UUID.randomUUID().toString();
			sb.append("id").append(id);
			StorageManager.getInstance(context).putPreferValue("Application", KEY_UUID, sb.toString());
		}		
		
		return sb.toString();
	}
}
