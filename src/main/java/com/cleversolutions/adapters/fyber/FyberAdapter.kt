/*
 * Connects the Fyber marketplace to the host. initMain starts InneractiveAdManager with the app
 * context and appID, so appID must already be set when it runs. Banner and rewarded agents take
 * the info's identifier, with null as their second argument. Bidding units use that identifier as
 * their FairBid placement.
 */
package com.cleversolutions.adapters.fyber

import com.cleversolutions.adapters.fairbid.FairBidBiddingUnit
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.inneractive.sdk.external.InneractiveAdManager

/**
 * The class that the host creates. Agents get the spot or placement id from the host's info.
 */
class FyberAdapter : FyberMediationAdapter("Fyber") {

    override fun initMain() = InneractiveAdManager.initialize(contextService.context, appID)

    override fun initBanner(info: MediationInfo): MediationBannerAgent = FyberBannerAgent(info.identifier, null)

    override fun initRewarded(info: MediationInfo): MediationAgent = FyberRewardedAgent(info.identifier, null)

    /**
     * The tests pass 1 for banner, 2 for interstitial and 4 for rewarded units.
     */
    override fun initBidding(type: Int, info: MediationInfo): BiddingUnit =
        FairBidBiddingUnit(type, info, info.identifier)
}
