/*
 * Wraps an inline ad spot from the Inneractive SDK as a banner agent for the mediation layer.
 * requestAd creates a view unit controller that reports events to this agent, attaches it to a new
 * spot and starts the load, either from a bid token or by spot id. The spot's request callback
 * then binds that controller into a fresh RelativeLayout, which getView exposes, and reports the
 * load. Expand and collapse events pause and resume the refresh timer, impressions replace the
 * creative id, and disposeAd drops the controller and view and destroys the spot.
 */
package com.cleversolutions.adapters.fyber

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController

class FyberBannerAgent(private val spotId: String, private val loadToken: String?) : MediationBannerAgent(),
    InneractiveAdSpot.RequestListener, InneractiveAdViewEventsListenerWithImpressionData {

    private var view: ViewGroup? = null
    private var spot: InneractiveAdSpot? = null
    private var unitController: InneractiveAdViewUnitController? = null
    /**
     * Starts as the spot id and is replaced on each impression; if logImpression yields null, it
     * falls back to spotId again.
     */
    private var creativeId: String = spotId


    override fun getView(): ViewGroup? {
        return view
    }

    fun setView(view: ViewGroup?) {
        this.view = view
    }

    fun setCreativeIdentifier(creativeId: String) {
        this.creativeId = creativeId
    }

    /**
     * The base disposal runs first, then the references are dropped; the spot is destroyed last
     * and nulled, so isAdCached turns false.
     */
    override fun disposeAd() {
        super.disposeAd()
        unitController = null
        setView(null)
        spot?.destroy()
        spot = null
    }

    override fun getCreativeIdentifier(): String? {
        return creativeId
    }

    override fun getVersionInfo(): String = InneractiveAdManager.getVersion()

    /**
     * The spot is set in requestAd and cleared only by disposeAd, so caching also depends on the
     * base state.
     */
    override fun isAdCached(): Boolean {
        return super.isAdCached() && spot != null
    }

    override fun onAdClicked(spot: InneractiveAdSpot?) {
        onAdClicked()
    }

    /**
     * Resumes the refresh that onAdExpanded paused.
     */
    override fun onAdCollapsed(spot: InneractiveAdSpot?) {
        setRefreshTimerPause(false)
    }

    /**
     * A display error is reported as a load failure with code 0; the message may be null when no
     * error object is given.
     */
    override fun onAdEnteredErrorState(spot: InneractiveAdSpot?, adDisplayError: InneractiveUnitController.AdDisplayError?) {
        onAdFailedToLoad(adDisplayError?.localizedMessage, 0)
    }

    /**
     * Pauses refresh so the banner is not swapped out while it is expanded.
     */
    override fun onAdExpanded(spot: InneractiveAdSpot?) {
        setRefreshTimerPause(true)
    }

    /**
     * Left empty; the overload that carries impression data does the work.
     */
    override fun onAdImpression(spot: InneractiveAdSpot?) {}

    override fun onAdImpression(spot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        setCreativeIdentifier(logImpression(impressionData) ?: spotId)
    }

    override fun onAdResized(spot: InneractiveAdSpot?) {}

    override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?) {}

    override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?) {}

    override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot?, inneractiveErrorCode: InneractiveErrorCode?) {
        reportLoadError(inneractiveErrorCode)
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
        // A local copy lets the mutable property be smart-cast after the null check.
        val unitController = unitController
        if (spot == null || unitController == null) {
            onAdFailedToLoad("Request successful but ad is null", 0)
            return
        }
        // A spot that is not ready fails with code 1001 and is not kept.
        if (spot.isReady) {
            val layout = RelativeLayout(contextService.context)
            layout.layoutParams = createLayoutParams()
            // The view is bound before setView and onAdLoaded, so the layout already holds the ad
            // when the mediation layer reads it.
            unitController.bindView(layout)
            setView(layout)
            this.spot = spot
            onAdLoaded()
        } else {
            onAdFailedToLoad("Request successful but ad is not ready", 1001)
        }
    }

    override fun requestAd() {
        // A new controller is made for each request, and its listener is set before the spot is
        // created.
        val unitController = InneractiveAdViewUnitController()
        unitController.setEventsListener(this)
        this.unitController = unitController
        val spot = InneractiveAdSpotManager.get().createSpot()
        spot.addUnitController(unitController)
        spot.setRequestListener(this)
        // A non-null loadToken takes the token load path; otherwise the ad is requested by spotId.
        loadToken?.let { spot.loadAd(it) } ?: spot.requestAd(InneractiveAdRequest(spotId))
        this.spot = spot
    }
}
