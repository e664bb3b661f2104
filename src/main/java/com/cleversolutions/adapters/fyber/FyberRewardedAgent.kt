/*
 * Wraps a rewarded fullscreen video spot from the Inneractive SDK as a mediation agent. requestAd
 * chains a video content controller into a fullscreen unit controller, registers this agent as
 * every listener, attaches the controller to a new spot and loads it by token or spot id. SDK
 * callbacks map onto the agent's lifecycle: loaded, shown after the creative id update, completed
 * on reward, closed on dismissal, and showFailed on display or player errors. showAd checks
 * readiness only at show time, since the load callback does not.
 */
package com.cleversolutions.adapters.fyber

import com.cleversolutions.ads.mediation.MediationAgent
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.VideoContentListener

class FyberRewardedAgent(private val spotId: String, private val loadToken: String?) : MediationAgent(),
    InneractiveAdSpot.RequestListener, InneractiveFullscreenAdEventsListenerWithImpressionData,
    VideoContentListener, InneractiveFullScreenAdRewardedListener {

    private var spot: InneractiveAdSpot? = null
    /**
     * Starts as the spot id; each impression replaces it, falling back to spotId when no creative
     * id comes back.
     */
    private var creativeId: String = spotId

    fun setCreativeIdentifier(creativeId: String) {
        this.creativeId = creativeId
    }

    override fun disposeAd() {
        super.disposeAd()
        // The destroy runs only when a spot exists, and nulling it makes isAdCached false.
        spot?.let {
            it.destroy()
            spot = null
        }
    }

    override fun getCreativeIdentifier(): String? {
        return creativeId
    }

    override fun getVersionInfo(): String = InneractiveAdManager.getVersion()

    override fun isAdCached(): Boolean {
        return super.isAdCached() && spot != null
    }

    override fun onAdClicked(spot: InneractiveAdSpot?) {
        onAdClicked()
    }

    override fun onAdDismissed(spot: InneractiveAdSpot?) {
        onAdClosed()
    }

    override fun onAdEnteredErrorState(spot: InneractiveAdSpot?, adDisplayError: InneractiveUnitController.AdDisplayError?) {
        // Kotlin's toString on a null error gives "null", so the message is never empty.
        showFailed(adDisplayError.toString())
    }

    override fun onAdImpression(spot: InneractiveAdSpot?) {}

    override fun onAdImpression(spot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // The creative id is updated before onAdShown, so the shown event sees the id of the
        // creative on screen.
        setCreativeIdentifier(logImpression(impressionData) ?: spotId)
        onAdShown()
    }

    /**
     * The SDK's reward grant is what marks the ad as completed.
     */
    override fun onAdRewarded(spot: InneractiveAdSpot?) {
        onAdCompleted()
    }

    override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?) {}

    override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?) {}

    /**
     * Video completion is ignored; only onAdRewarded signals completion.
     */
    override fun onCompleted() {}

    override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot?, inneractiveErrorCode: InneractiveErrorCode?) {
        reportLoadError(inneractiveErrorCode)
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
        // The spot is not checked here; readiness is checked when showAd runs.
        onAdLoaded()
    }

    override fun onPlayerError() {
        // A player failure during playback is reported as a show failure.
        showFailed("Video player error")
    }

    override fun onProgress(current: Int, total: Int) {}

    override fun requestAd() {
        // The content controller reports video events, such as player errors, to this agent
        // through VideoContentListener.
        val inneractiveFullscreenVideoContentController = InneractiveFullscreenVideoContentController()
        inneractiveFullscreenVideoContentController.setEventsListener(this)
        val inneractiveFullscreenUnitController = InneractiveFullscreenUnitController()
        inneractiveFullscreenUnitController.addContentController(inneractiveFullscreenVideoContentController)
        inneractiveFullscreenUnitController.setEventsListener(this)
        // The rewarded listener delivers onAdRewarded; without it the agent would never report
        // completion.
        inneractiveFullscreenUnitController.setRewardedListener(this)
        val spot = InneractiveAdSpotManager.get().createSpot()
        spot.addUnitController(inneractiveFullscreenUnitController)
        spot.setRequestListener(this)
        loadToken?.let { spot.loadAd(it) } ?: spot.requestAd(InneractiveAdRequest(spotId))
        // The spot is stored after the load starts and is kept until disposeAd.
        this.spot = spot
    }

    /**
     * A missing or not-yet-ready spot fails fast with "Ad Not Ready". The cast relies on requestAd
     * having attached only the fullscreen unit controller.
     */
    override fun showAd() {
        val spot = spot
        if (spot == null || !spot.isReady) {
            showFailed("Ad Not Ready")
            return
        }
        (spot.selectedUnitController as InneractiveFullscreenUnitController).show(findActivity())
    }
}
