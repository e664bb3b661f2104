/*
 * Interstitial agent for one FairBid placement. A request registers it with the shared listener, a
 * load reads its impression data from Interstitial, and release reports the ad as lost on price.
 */
package com.cleversolutions.adapters.fairbid

import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.LossNotificationReason

class FairBidInterstitialAgent(private val placementId: String) : FairBidBaseAgent() {

    override fun loadImpressionData() {
        setImpressionData(Interstitial.getImpressionData(placementId))
    }

    override fun release() {
        Interstitial.notifyLoss(
            placementId,
            LossNotificationReason.LostOnPrice
        )
    }

    override fun requestAd() {
        FairBidListener.putAgent(placementId, this)
        Interstitial.setInterstitialListener(FairBidListener)
        Interstitial.request(placementId)
    }

    override fun showAd() {
        if (Interstitial.isAvailable(placementId)) {
            // Registers again before showing, because another agent may have taken this
            // placement's entry since the request.
            FairBidListener.putAgent(placementId, this)
            Interstitial.show(placementId, findActivity())
        } else showFailed("Ad not ready")
    }
}
