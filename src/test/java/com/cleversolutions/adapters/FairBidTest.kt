/*
 * Drives FairBid bidding units through the host: bid pricing and its estimates, and which
 * connected info names the agent. It also covers expiry and loss notices, load callbacks that come
 * late or from a replaced agent, and the show, reward, banner refresh and error paths. Each test
 * registers fills first, bids, and then idles the main looper so the queued SDK callbacks run. It
 * then compares the host's recorded events in order.
 */
package com.cleversolutions.adapters

import android.view.View
import com.cleversolutions.adapters.fairbid.FairBidAgent
import com.cleversolutions.adapters.fairbid.FairBidBannerAgent
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.LossNotificationReason
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.mediation.Network
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FairBidTest {
    private val host = Host()
    /**
     * A payout of 0.0025 becomes a bid price of 2.5, times 1000, at accuracy 1 with AdColony as
     * source.
     */
    private val data = ImpressionData(0.0025, Network.ADCOLONY.marketingName, "AdColony", "creative-9")

    /**
     * No idle here, so the load callbacks stay queued until the caller idles.
     */
    private fun bid(type: Int, placement: String) = host.bidding(type, placement).also { it.bid(BidRequest()) }

    /** Bids, and once the bid is in, the host shows the unit's agent. */
    private fun showWonBid(type: Int, placement: String) = bid(type, placement).also { host.idle() }.initAgent().also {
        // The host becomes the agent's listener only for the show, so show callbacks land in
        // events after the bid line.
        it.listener = host
        it.showAd()
    }

    @Test
    fun bidIsPricedForConnectedInfoAndReleasedOnlyOnceExpired() {
        Interstitial.fills["i"] = data
        val unit = host.bidding(2, "i")
        // admob is refused; fyber_fairbid and dt are accepted whatever network their info names.
        assertFalse(unit.tryConnectingMediation("admob", MediationInfo("AdColony", "no")))
        assertTrue(unit.tryConnectingMediation("fyber_fairbid", MediationInfo("Pangle", "pangle-1")))
        assertTrue(unit.tryConnectingMediation("dt", MediationInfo("AdColony", "adcolony-1")))
        unit.bid(BidRequest())
        host.idle()
        assertEquals(listOf("bid 2.5 1 AdColony"), host.events)
        // The agent takes the identifier of the info whose network matches the rendering SDK,
        // AdColony, not the Pangle one.
        assertEquals("adcolony-1", unit.agent!!.getIdentifier())
        assertTrue(unit.isAdCached())

        // Before expiry a loss notice leaves the bid in place.
        unit.sendLossNotice(AuctionNotice())
        assertNotNull(unit.bid)
        // An hour on the looper clock is past the bid's expiry, so the next notice tells FairBid
        // LostOnPrice and drops agent and bid.
        host.idle(3_600_000)
        unit.sendLossNotice(AuctionNotice())
        assertEquals(LossNotificationReason.LostOnPrice, Interstitial.losses["i"])
        assertNull(unit.agent)
        assertNull(unit.bid)
    }

    @Test
    fun unknownPriceIsEstimatedFromFacebookEcpmThenLastPriceThenMinimum() {
        // With payout 0 the price is estimated. META uses this Facebook eCPM, 4.0 at accuracy 2,
        // and so does a facebook-bidder SDK, but sourced as Fyber. A paid 0.003 bids 3.0 at
        // accuracy 1. An unknown SDK then reuses that last price of 3.0, and a fresh unit with no
        // last price falls to the 0.001 minimum.
        BiddingUnit.networkECPM["Facebook:2"] = 4.0
        val unit = host.bidding(2, "p")
        fun load(unit: BiddingUnit, payout: Double, sdk: String) {
            Interstitial.fills["p"] = ImpressionData(payout, sdk, "source", "creative")
            unit.bid(BidRequest())
            host.idle()
        }
        load(unit, 0.0, Network.META.marketingName)
        load(unit, 0.0, "facebook-bidder")
        load(unit, 0.003, Network.PANGLE.marketingName)
        load(unit, 0.0, "other")
        load(host.bidding(2, "p"), 0.0, "other")
        assertEquals(
            listOf("bid 4.0 2 Facebook", "bid 4.0 2 Fyber", "bid 3.0 1 Pangle", "bid 3.0 2 Fyber", "bid 0.001 2 Fyber"),
            host.events
        )
    }

    @Test
    fun loadOfReplacedAgentIsIgnoredAndLoadWithoutDataFails() {
        val unit = bid(2, "q")
        val old = unit.agent!!
        // Bidding again replaces the agent, so a load reported by the old one is ignored.
        unit.bid(BidRequest())
        unit.onLoaded(old)
        // No fill was given for q, so the new agent's load finds no ad info and fails with code 0.
        unit.onLoaded(unit.agent!!)
        assertEquals(listOf("bid failed Loaded but ad info is null 0"), host.events)
    }

    @Test
    fun loadWaitsOnceForImpressionDataThenFails() {
        // A null fill makes the placement available while it still has no impression data.
        Interstitial.fills["late"] = null
        Interstitial.fills["never"] = null
        bid(2, "late")
        bid(2, "never")
        host.idle()
        Interstitial.fills["late"] = data
        // After the first idle both loads are waiting for their data, so nothing is reported yet.
        assertTrue(host.events.isEmpty())
        // One second later, late has its data and bids, while never fails.
        host.idle(1000)
        assertEquals(listOf("bid 2.5 1 AdColony", "bid failed Loaded but Impression Data is null 0"), host.events)
    }

    @Test
    fun interstitialShowsClicksClosesAndFailsShowWhenNotAvailable() {
        Interstitial.fills["s"] = data
        val agent = showWonBid(2, "s")
        val listener = Interstitial.listener!!
        listener.onClick("s")
        listener.onHide("s")
        // A show failure reports Internal, and after the hide the placement is no longer
        // available, so showing again fails as not ready.
        listener.onShowFailure("s", data)
        agent.showAd()
        // A placement with no fill entry is unavailable, which is reported as No Fill with code 3.
        bid(2, "unfilled")
        host.idle()
        assertEquals(
            listOf(
                "bid 2.5 1 AdColony", "shown creative-9", "clicked", "closed", "show failed Internal",
                "show failed Ad not ready", "bid failed No Fill 3"
            ), host.events
        )
    }

    @Test
    fun rewardedCompletesOnlyWhenViewWasComplete() {
        Rewarded.fills["r"] = data
        val agent = showWonBid(4, "r")
        val listener = Rewarded.listener as RewardedListener
        // An incomplete view raises nothing; only a complete one reaches the host as completed.
        listener.onCompletion("r", false)
        listener.onCompletion("r", true)
        listener.onHide("r")
        assertEquals(listOf("bid 2.5 1 AdColony", "shown creative-9", "completed", "closed"), host.events)
        (agent as FairBidAgent).release()
        // Releasing a shown rewarded agent tells FairBid the placement lost on price.
        assertEquals(LossNotificationReason.LostOnPrice, Rewarded.losses["r"])
    }

    @Test
    fun bannerLoadsOnFirstImpressionIntoHiddenContainerAndEndsOnImpressionComplete() {
        Banner.fills["b"] = data
        val agent = bid(1, "b").also { host.idle() }.agent as FairBidBannerAgent
        val view = agent.getView()!!
        // The banner lands in a hidden container sized 320 by 50 that holds one view.
        assertEquals(listOf(View.GONE, 320, 50, 1), listOf(view.visibility, view.layoutParams.width, view.layoutParams.height, view.childCount))
        // Ending the impression empties the container and fails the bid as Impression done with
        // code 1001.
        agent.impressionComplete()
        assertEquals(0, view.childCount)
        assertEquals(listOf("bid 2.5 1 AdColony", "bid failed Impression done 1001"), host.events)
    }

    @Test
    fun bannerRefreshFailsLoadedBannerAsExpired() {
        Banner.fills["refresh"] = data
        val view = (bid(1, "refresh").also { host.idle() }.agent as FairBidBannerAgent).getView()!!
        // The load already gave one impression, so this second onShow counts as a refresh. It
        // fails the loaded banner as Expired, code 0, and empties its view.
        Banner.listener!!.onShow("refresh", data)
        // The expired banner is destroyed and its agent no longer hears the placement.
        Banner.listener!!.onShow("refresh", data)
        assertEquals(listOf("bid 2.5 1 AdColony", "bid failed Expired 0"), host.events)
        assertEquals(0, view.childCount)
    }

    @Test
    fun newerBannerOnSamePlacementReleasesOldOne() {
        Banner.fills["b2"] = data
        val old = bid(1, "b2").also { host.idle() }.agent as FairBidBannerAgent
        // A second bid on the same placement fails the old banner with Another size requested,
        // code 0, and empties its view before the new bid comes in.
        bid(1, "b2")
        host.idle()
        assertEquals(0, old.getView()!!.childCount)
        assertEquals(listOf("bid 2.5 1 AdColony", "bid failed Another size requested 0", "bid 2.5 1 AdColony"), host.events)
    }

    @Test
    fun bannerErrorsMapToHostCodes() {
        // Placement e has no fill, so the bid itself fails first, as No Fill with code 3.
        val agent = bid(1, "e").also { host.idle() }.agent!!
        // The host takes over the agent's callbacks to see each failure's delay too.
        agent.loadListener = null
        agent.listener = host
        // Expected codes are TIMEOUT 2, BAD_CREDENTIALS and CONFIGURATION_ERROR 6, CAPPED 1004
        // with a delay of 360.0, and INTERNAL 0. UNKNOWN does not reach the host at all.
        listOf(RequestFailure.TIMEOUT, RequestFailure.BAD_CREDENTIALS, RequestFailure.CONFIGURATION_ERROR,
            RequestFailure.CAPPED, RequestFailure.UNKNOWN, RequestFailure.INTERNAL
        ).forEach { Banner.listener!!.onError("e", BannerError(it, "$it")) }
        assertEquals(
            listOf(
                "bid failed No Fill 3", "failed TIMEOUT 2", "failed BAD_CREDENTIALS 6", "failed CONFIGURATION_ERROR 6",
                "failed CAPPED 1004 360.0", "failed INTERNAL 0"
            ), host.events
        )
    }
}
