/*
 * Rewarded agent for one FairBid placement that follows the interstitial agent using Rewarded
 * calls. It registers with the listener on request, reads impression data on load and sends a loss
 * notice on release.
 */
package com.cleversolutions.adapters.fairbid

import com.fyber.fairbid.ads.LossNotificationReason
import com.fyber.fairbid.ads.Rewarded

class FairBidRewardedAgent(private val placementId: String) : FairBidBaseAgent() {

    override fun loadImpressionData() {
        setImpressionData(Rewarded.getImpressionData(placementId))
    }

    override fun release() {
        Rewarded.notifyLoss(placementId, LossNotificationReason.LostOnPrice)
    }

    override fun requestAd() {
        FairBidListener.putAgent(placementId, this)
        Rewarded.setRewardedListener(FairBidListener)
        Rewarded.request(placementId)
    }

    override fun showAd() {
        if (Rewarded.isAvailable(placementId)) {
            // Show callbacks go to whichever agent the map holds, so this agent is set again
            // first.
            FairBidListener.putAgent(placementId, this)
            Rewarded.show(placementId, findActivity())
        } else showFailed("Ad not ready")
    }
}
