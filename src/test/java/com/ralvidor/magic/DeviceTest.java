/*
 * Checks the device id and device information after a debug start against the sample manifest. The
 * id test rebuilds the expected value from the Wi-Fi MAC; the info test runs under a
 * French-Canadian locale, installs a package with a set version name, and changes Build.PRODUCT to
 * flip the simulator check.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 and 11: the device id and the device's information. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	public void deviceIdIsMd5OfAdvertisingIdAndMac() throws Exception {
		Host.serveSampleManifest();
		Host.start(true);
		String mac = ((WifiManager) Host.activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// Expected id: the MD5 of the text "null" followed by the MAC, shown as 32 lowercase hex
		// digits, with %032x keeping leading zeros; the literal "null" stands for the missing
		// advertising id, as the message says.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("null" + mac).getBytes());
		assertEquals("no Play services: the advertising id is null", String.format("%032x", new BigInteger(1, md5)), Magic.getDeviceID());
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void deviceInfo() throws Exception {
		Host.serveSampleManifest();
		Host.start(true);
		assertEquals("CA", NativeUtilities.getCountryCode());
		assertEquals("français", NativeUtilities.getLanguage());
		String ip = NativeUtilities.getIPAddress();
		// Passes when no address was found, or when the one found isn't loopback.
		assertTrue(ip, ip.isEmpty() || !InetAddress.getByName(ip).isLoopbackAddress());
		assertEquals(Build.VERSION.RELEASE, NativeUtilities.getDeviceOS());
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, NativeUtilities.getDeviceString());
		PackageInfo game = Host.activity.getPackageManager().getPackageInfo(Host.activity.getPackageName(), 0);
		game.versionName = "2.5";
		// Installing the changed PackageInfo is what makes the new versionName visible through the
		// package manager.
		shadowOf(Host.activity.getPackageManager()).installPackage(game);
		assertEquals("2.5", Magic.getGameVersion());
		assertFalse(NativeUtilities.isSimulator());
		// Build.PRODUCT is a static final field, so it is set by reflection.
		ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone_x86");
		assertTrue(NativeUtilities.isSimulator());
	}
}
