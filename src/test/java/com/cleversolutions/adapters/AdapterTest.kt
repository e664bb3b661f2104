/*
 * Checks the adapter's setup path: settings read once into appID, the SDK initialized with that
 * id, and the version strings. It also checks the network class, which agent or unit each init
 * call builds, and the digits-only app id check.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.fairbid.FairBidBiddingUnit
import com.cleversolutions.adapters.fyber.FyberBannerAgent
import com.cleversolutions.adapters.fyber.FyberRewardedAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    private val host = Host()
    private val adapter = host.adapter

    @Test
    fun setUpReadsSettingsOnceInitializesAndCreatesAgents() {
        host.start("""{"appId":"4711"}""")
        // A second prepareSettings with appId 555 changes nothing: appID and the SDK's id both
        // stay 4711.
        adapter.prepareSettings(MediationInfo("Fyber", "", """{"appId":"555"}"""))
        assertEquals(listOf("4711", "4711"), listOf(adapter.appID, InneractiveAdManager.appId))
        assertEquals(listOf("8.2.0.0", "8.2.0", InneractiveAdManager.getVersion()),
            listOf(adapter.getAdapterVersion(), adapter.getRequiredVersion(), adapter.getVersionAndVerify()))
        assertEquals(InneractiveFullscreenAdActivity::class, adapter.getNetworkClass())
        assertTrue(adapter.initBanner(MediationInfo("Fyber", "1")) is FyberBannerAgent)
        assertTrue(adapter.initRewarded(MediationInfo("Fyber", "1")) is FyberRewardedAgent)
        assertTrue(adapter.initBidding(2, MediationInfo("Fyber", "p")) is FairBidBiddingUnit)
    }

    @Test
    fun verifyErrorNeedsDigitsOnly() {
        // A fresh adapter starts with an empty appID, so the emptiness check answers first.
        assertEquals("App Id is empty", adapter.getVerifyError())
        adapter.appID = "12a"
        assertEquals("Invalid App Id. Only numbers required.", adapter.getVerifyError())
        adapter.appID = "12"
        // No error is the empty string, which is what Host.start tests before calling initMain.
        assertEquals("", adapter.getVerifyError())
    }
}
