/*
 * Runs the adapter end to end against scripted fills. It starts with an app id, loads and disposes
 * a marketplace banner, and fails a banner on a spot with no fill. It then plays a rewarded video
 * through reward and dismissal, and wins a FairBid interstitial bid that is shown, clicked and
 * closed. Fills must be registered before each request, and each result arrives only when
 * host.idle runs the queued main-looper callbacks.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.mediation.Network
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.fyber.fairbid.ads.ImpressionData as FairBidImpression

/** Plays the host once; run with `mvn -B -q test -Dtest=Example`. Each line is what the host receives. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val host = Host(echo = true)
        val adapter = host.adapter
        host.start("""{"appId":"102960"}""")
        println("adapter ${adapter.getAdapterVersion()}, SDK ${adapter.getVersionAndVerify()}, app id ${adapter.appID}")

        // What the ad networks serve
        InneractiveAdSpotManager.fills["150942"] = ImpressionData("banner-creative", "Marketplace", ImpressionData.Pricing(0.0123))
        InneractiveAdSpotManager.fills["150943"] = ImpressionData("video-creative", "Marketplace", ImpressionData.Pricing(0.02))
        // A payout of 0.0025 is bid at 2.5, that is times 1000, with AdColony as source.
        Interstitial.fills["inter-1"] = FairBidImpression(0.0025, Network.ADCOLONY.marketingName, "AdColony", "inter-creative")

        println("-- Marketplace banner")
        val banner = host.banner("150942")
        banner.beginRequest()
        // Loading completes only here, when the looper runs the queued callbacks.
        host.idle()
        println("view ${banner.getView()?.javaClass?.simpleName}, creative ${banner.getCreativeIdentifier()}")
        banner.disposeAd()
        println("-- Marketplace banner on a spot that does not fill")
        // Spot 404 has no fill, so the host gets a No Fill failure with code 3.
        host.banner("404").beginRequest()
        host.idle()

        println("-- Marketplace rewarded")
        val rewarded = host.rewarded("150943")
        rewarded.beginRequest()
        host.idle()
        // Showing opens the fullscreen activity; the callbacks below then play what the user does.
        rewarded.showAd()
        // The user watches to the end and closes the ad.
        val video = InneractiveAdSpotManager.spots.last().selectedUnitController as InneractiveFullscreenUnitController
        // The reward, not the end of the video, makes the host hear completed.
        video.rewarded?.onAdRewarded(null)
        (video.events as InneractiveFullscreenAdEventsListenerWithImpressionData).onAdDismissed(null)
        rewarded.disposeAd()

        println("-- FairBid interstitial bid")
        val unit = host.bidding(2, "inter-1")
        // dt is accepted, and its AdColony info later names the shown agent because the fill's
        // rendering SDK is AdColony.
        println("connected dt: ${unit.tryConnectingMediation("dt", MediationInfo("AdColony", "ac-7"))}")
        unit.bid(BidRequest())
        host.idle()
        val agent = unit.initAgent()
        // The host becomes the agent's listener only for the show, so the show callbacks land in
        // the printed output.
        agent.listener = host
        agent.showAd()
        println("shown as ${agent.getNetwork()} ${agent.getIdentifier()}")
        // FairBid raises click and hide by placement, and the agent turns them into clicked and
        // closed.
        Interstitial.listener?.onClick("inter-1")
        Interstitial.listener?.onHide("inter-1")
    }
}
