/*
 * Wraps one FairBid banner placement as a mediation banner. A request builds a hidden container at
 * the requested size, registers this agent in the shared FairBidListener map and asks the SDK to
 * show the banner into that container. Loading succeeds only when the first impression arrives
 * with its data. Any later impression means the banner refreshed, and it is reported as an
 * "Expired" failure. The active flag keeps teardown to one run per request.
 */
package com.cleversolutions.adapters.fairbid

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerOptions

class FairBidBannerAgent(private val placement: String) : MediationBannerAgent(), FairBidAgent {

    /**
     * True from onRequestMainThread until destroyBanner, so unregistering and Banner.destroy run
     * at most once per request.
     */
    private var active = false
    private var container: FrameLayout? = null
    /**
     * Set when a request starts and again on the load callback; the next onImpression consumes it
     * to tell the first impression from a refresh.
     */
    private var impressionPending = false

    private fun destroyBanner() {
        if (active) {
            active = false
            // Removes the map entry only while it still points at this agent, so a newer agent
            // registered on the same placement keeps its callbacks.
            FairBidListener.removeAgent(placement, this)
            Banner.destroy(placement)
        }
    }

    override fun onLoadedAwaitingImpression() {
        log("On Ad loaded. Wait of impression data", true)
        impressionPending = true
    }

    override fun onImpression(data: ImpressionData) {
        if (impressionPending) {
            impressionPending = false
            impressionData = data
            FairBidTracker.track(placement, this)
            onAdLoaded()
        } else {
            // With no load pending, this impression comes from a refreshed creative, so the price
            // bid on the first impression no longer holds. netPayout is scaled by 1000 for the
            // log, so 0.002 shows as 2.0.
            warning("Refreshed ${data.renderingSdk} with ${data.netPayout * 1000.0}")
            destroyBanner()
            onAdFailedToLoad("Expired", 0, 0.0f)
        }
    }

    private var impressionData: ImpressionData? = null
    override fun getImpressionData(): ImpressionData? {
        return impressionData
    }

    private var mediationInfo: MediationInfo? = null
    override fun setMediationInfo(info: MediationInfo?) {
        mediationInfo = info
    }

    override fun impressionComplete() {
        destroyBanner()
        // After the impression ends, the banner is torn down and reported as a load failure with
        // code 1001.
        onAdFailedToLoad("Impression done", 1001, 0.0f)
    }

    override fun release() {
        destroyBanner()
    }

    override fun disposeAd() {
        super.disposeAd()
        impressionData = null
        mediationInfo = null
        destroyBanner()
        container = null
    }

    fun getMediationInfo(): MediationInfo? {
        return mediationInfo
    }

    override fun getView(): FrameLayout? {
        return container
    }

    override fun getCreativeIdentifier(): String? {
        return impressionData?.creativeId
    }

    override fun getIdentifier(): String {
        return mediationInfo?.identifier ?: super.getIdentifier()
    }

    override fun getNetwork(): String {
        return mediationInfo?.net ?: "Fyber"
    }

    override fun getVersionInfo(): String {
        return "3.31.2"
    }

    override fun onRequestMainThread() {
        // Create FairBid banner ad
        val activity = findActivity()
        val context = contextService.context
        val container = FrameLayout(context)
        container.layoutParams = ViewGroup.LayoutParams(
            size.widthPixels(context),
            size.heightPixels(context)
        )
        // Stays GONE here; nothing in this class makes it visible.
        container.visibility = View.GONE
        this.container = container
        active = true
        impressionPending = true
        // Registration comes before Banner.show so that callbacks fired during the show find this
        // agent.
        FairBidListener.putAgent(placement, this)
        Banner.setBannerListener(FairBidListener)
        Banner.show(
            placement, BannerOptions()
                .placeInContainer(container),
            activity
        )
    }

    override fun requestAd() {
        // Prepare to new request
        impressionData = null
        mediationInfo = null
        findActivity()
        // Call native SDK ad request
        requestMainThread()
    }
}
