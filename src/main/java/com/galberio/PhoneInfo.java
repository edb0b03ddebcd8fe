/*
 * Collects device facts into one JSON array string that callers read by position. getUserOtherInfo
 * is the only public entry point. It reads Build constants and the display of the Activity passed
 * in, then queries the telephony, Wi-Fi, connectivity and activity services through the private
 * helpers. Results are appended in the order its comment documents, missing text values become
 * empty strings, and memory figures are converted from bytes to whole megabytes.
 */
package com.galberio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONArray;

public  class PhoneInfo {
 
	/**
	 * 获取手机的其他信息
	 * [0]: 手机制造商 [1]: 手机型号 [2]: sdk号 [3]: 手机平台版本 [4]:"宽x高" (屏幕的分辨率)
	 * [5]: 运营商名称 [6]: 手机网络类型 [7]: 是否连接Wi-Fi (0:没有,1:有) 
	 * [8]: IMEI [9]: mac地址 [10]: 系统剩余内存(MB) [11]:系统总内存(MB)
	 */
	public static String getUserOtherInfo(Context context) {

		// Indices are positional, so inserting or reordering a put shifts every later element the
		// reader expects; the append order must match the list above.
		JSONArray jsonArray = new JSONArray();

		jsonArray.put(android.os.Build.MANUFACTURER);
		jsonArray.put(android.os.Build.MODEL);
		jsonArray.put(android.os.Build.VERSION.SDK);
		jsonArray.put(android.os.Build.VERSION.RELEASE);
		// The context must actually be an Activity, otherwise this cast throws ClassCastException
		// before anything is returned.
		Display display = ((Activity)context).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		jsonArray.put(width + "x" + height);
		String s = getNetworkOperatorName(context);
		if (!isNull(s))
			jsonArray.put(s);
		else
			jsonArray.put("");
		jsonArray.put(getNetworkType(context));
		byte connection = checkInternet(context);
		// Only Wi-Fi maps to 1; mobile (2), other networks (3) and no connection (0) all become 0.
		if (connection == 1)
			jsonArray.put(1);
		else
			jsonArray.put(0);
		s = getIMEI(context);
		if (!isNull(s))
			jsonArray.put(s);
		else
			jsonArray.put("");
		s = getMacAddress(context);
		if (!isNull(s))
			jsonArray.put(s);
		else
			jsonArray.put("");
		// Shifting right by 20 divides by 1048576 and truncates to whole megabytes, so 2147483648
		// bytes gives 2048.
		int freeMemory = (int) (getSystemFreeMemory(context) >> 20);
		int totalMemory = (int) (getSystemTotalMemory() >> 20);
		jsonArray.put(freeMemory);
		jsonArray.put(totalMemory);
	
		return jsonArray.toString();
	} 
	
	
	/**
	 * 手机的运营商
	 */
	private static String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/***
	 * 手机网络类型 (TelephonyManager.getNetworkType 的返回值)
	 */
	private static int getNetworkType(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkType();
	}

	/**
	 * 设备的 IMEI (TelephonyManager.getDeviceId)
	 */
	private static String getIMEI(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/**
	 * 获取手机的mac地址
	 */
	private static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取手机剩余内存
	 */
	private static long getSystemFreeMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * 获取系统总内存
	 */
	private static long getSystemTotalMemory() {
		String path = "/proc/meminfo";
		long res = 0;
		FileReader fr;

		try {
			fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr, 8192);

			// The first line of /proc/meminfo is expected to read like "MemTotal: 3882000 kB";
			// token 1 is the kilobyte count, so 3882000 becomes 3975168000 bytes.
			long memSize = Integer.parseInt(
					br.readLine().split("\\s+")[1]);
			res = memSize * 1024;
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as an unreadable file or an unexpected line format, yields 0,
			// which reaches the JSON as 0 MB.
			res = 0;
		}
		return res;
	}

	
	/**
	 * 检查互联网连接 1：已经连接Wi-Fi 2:已经连接GPRS 3:已经连接其它网络 0：没有连接
	 */
	private static byte checkInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, so it falls through to 0 like a
		// disconnected one.
		if ((info != null) && (info.isConnected())) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return 1;
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				return 2;
			return 3;
		}
		return 0;
	}
	
	private static boolean isNull(String s) {
		// Treats null, the empty string and the text "null" in any letter case as missing, so
		// "NULL" is reported as "".
		return ((s == null) || ("".equals(s)) || ("null".equalsIgnoreCase(s)));
	}


}
