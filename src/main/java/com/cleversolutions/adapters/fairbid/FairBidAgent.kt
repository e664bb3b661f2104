/*
 * Lets listener and bidding code drive any format's FairBid agent alike, from a load still
 * awaiting impression data to its impression and release.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.fairbid.ads.ImpressionData

/**
 * What FairBidListener and FairBidBiddingUnit call on a FairBid agent, whatever its format.
 */
interface FairBidAgent {
    fun onLoadedAwaitingImpression()
    fun onImpression(data: ImpressionData)
    fun getImpressionData(): ImpressionData?
    fun setMediationInfo(info: MediationInfo?)
    fun release()
}
