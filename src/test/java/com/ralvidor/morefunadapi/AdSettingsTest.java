/*
 * Reads the ad unit ids, zone ids, debug flag and network list from the sample manifest. It then
 * checks getEnabled's order: MoPub is always enabled, then prefs set through setAdNetworkEnabled,
 * then the manifest, and true for a network the manifest does not name.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvidor.morefunadapi.MoreFunAdAPI.AdNetwork;
import com.ralvidor.morefunadapi.MoreFunAdAPI.IdType;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the ad settings read from the manifest, and getEnabled's order: MoPub, prefs, manifest. */
@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {
	@Test
	public void settingsComeFromTheManifestAndPrefs() throws Exception {
		Ads.start();
		assertEquals("interstitial-unit-1", MoreFunAdAPI.getAdId(AdNetwork.MoPub, IdType.AdUnitId));
		assertEquals("rewarded-unit-1", MoreFunAdAPI.getAdId(AdNetwork.MoPub, IdType.VideoAdUnitId));
		assertArrayEquals(new String[] {"zone-1", "zone-2"}, MoreFunAdAPI.getZoneIds(AdNetwork.AdColony));
		// The manifest gives this network no zone ids, so null is returned.
		assertNull(MoreFunAdAPI.getZoneIds(AdNetwork.Vungle));
		assertFalse(MoreFunAdAPI.getDebugEnabled(AdNetwork.Tapjoy));
		Map<String, Boolean> networks = new HashMap<String, Boolean>();
		networks.put("mopub", true);
		networks.put("tapjoy", true);
		networks.put("adcolony", false);
		assertEquals(networks, MoreFunAdAPI.getNetworksList());

		assertTrue(MoreFunAdAPI.getEnabled(AdNetwork.Tapjoy));
		assertFalse(MoreFunAdAPI.getEnabled(AdNetwork.AdColony));
		// A network that the manifest does not list counts as enabled.
		assertTrue("absent from the manifest", MoreFunAdAPI.getEnabled(AdNetwork.Vungle));
		MoreFunAdAPI.setAdNetworkEnabled("adcolony", true);
		MoreFunAdAPI.setAdNetworkEnabled("tapjoy", false);
		MoreFunAdAPI.setAdNetworkEnabled("mopub", false);
		// Prefs now say true, which overrides the manifest's false.
		assertTrue("prefs over the manifest", MoreFunAdAPI.getEnabled(AdNetwork.AdColony));
		assertFalse(MoreFunAdAPI.getEnabled(AdNetwork.Tapjoy));
		// Even though the pref is false, MoPub is reported as enabled.
		assertTrue("MoPub is always enabled", MoreFunAdAPI.getEnabled(AdNetwork.MoPub));
	}
}
