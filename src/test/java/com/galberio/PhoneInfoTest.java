/*
 * Robolectric tests of PhoneInfo.getUserOtherInfo, which returns a JSON array string of twelve
 * device fields. Shadows fake the telephony, connectivity, Wi-Fi and memory services. The tests
 * then check each position in the array, including the empty and zero values that appear when data
 * is missing or the network is mobile.
 */
package com.galberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {
	private Activity activity;
	private TelephonyManager telephony;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Phone-state permission is granted up front so that telephony values, such as the device
		// id, can be read.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void givesTheTwelveFieldsFromTheDevice() throws Exception {
		shadowOf(telephony).setNetworkOperatorName("Carrier");
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(telephony).setDeviceId("356938035643809");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is Wi-Fi, which the array encodes as 1 at index 7.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 500 << 20 bytes is 500 MiB. Index 10 reports available memory in MiB, so it must read
		// 500.
		memory.availMem = 500L << 20;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		JSONArray info = new JSONArray(PhoneInfo.getUserOtherInfo(activity));

		Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals(12, info.length());
		assertEquals(Build.MANUFACTURER, info.getString(0));
		assertEquals(Build.MODEL, info.getString(1));
		assertEquals(Build.VERSION.SDK, info.getString(2));
		assertEquals(Build.VERSION.RELEASE, info.getString(3));
		// Index 4 is the default display's width and height joined by an x.
		assertEquals(display.getWidth() + "x" + display.getHeight(), info.getString(4));
		assertEquals("Carrier", info.getString(5));
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, info.getInt(6));
		assertEquals(1, info.getInt(7));
		assertEquals("356938035643809", info.getString(8));
		assertEquals("0a:1b:2c:3d:4e:5f", info.getString(9));
		assertEquals(500, info.getInt(10));
		// Index 11 is only checked to be positive, because its source is not faked here.
		assertTrue(info.getInt(11) > 0);
	}

	@Test
	public void missingValuesAndMobileNetworkGiveEmptyAndZero() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Both an empty operator name and the literal NULL must come out as an empty string at
		// index 5.
		for (String operator : new String[] {"", "NULL"}) {
			shadowOf(telephony).setNetworkOperatorName(operator);
			// A null device id must become an empty string at index 8, not a JSON null.
			shadowOf(telephony).setDeviceId(null);

			JSONArray info = new JSONArray(PhoneInfo.getUserOtherInfo(activity));

			assertEquals("", info.getString(5));
			// A mobile network gives 0 at index 7.
			assertEquals(0, info.getInt(7));
			assertEquals("", info.getString(8));
		}
	}
}
