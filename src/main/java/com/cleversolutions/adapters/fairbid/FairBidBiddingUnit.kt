/*
 * Runs one FairBid bid. bid() creates an agent for the ad type and lets it request on its own, and
 * onLoaded turns that agent's impression data into a price and a demand source name. Mediation
 * entries accepted by tryConnectingMediation are kept as candidates. The candidate whose net
 * matches the resolved demand source becomes the agent's mediation info, which changes the
 * identifier and network it reports. An expired bid is dropped on loss notice by releasing its
 * agent.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.fairbid.mediation.Network

class FairBidBiddingUnit(type: Int, data: MediationInfo, private val placement: String) :
    BiddingUnit(type, data) {

    /**
     * Filled by tryConnectingMediation and searched by net name in onLoaded.
     */
    private val candidates = ArrayList<MediationInfo>(8)

    override var demandSource = "Fyber"

    /**
     * Accepts "dt" or any name containing "fyber" (case-sensitive); anything else returns false
     * and is not kept.
     */
    override fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean {
        if (mediation != "dt" && !mediation.contains(
                "fyber"
            )
        ) return false
        candidates.add(data)
        return true
    }

    override fun bid(request: BidRequest) {
        // Type codes 1, 2 and 4 map to the banner, interstitial and rewarded agents; any other
        // type throws NotImplementedError.
        val agent = when (type) {
            1 -> FairBidBannerAgent(placement)
            2 -> FairBidInterstitialAgent(placement)
            4 -> FairBidRewardedAgent(placement)
            else -> throw NotImplementedError()
        }
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }

    override fun initAgent(): MediationAgent {
        return agent!!
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && agent?.isAdCached() == true
    }

    override fun onLoaded(agent: MediationAgent) {
        // Ignores load callbacks from an agent that is no longer the current one.
        if (this.agent != agent) return
        val impressionData = (agent as? FairBidAgent)?.getImpressionData()
        if (impressionData == null) {
            onBidRequestFailed(BiddingError(0, "Loaded but ad info is null", null))
            return
        }
        // Define real highest network
        val renderingSdk = impressionData.renderingSdk ?: "Fyber"
        val demandSource: String
        if (renderingSdk == Network.META.marketingName) {
            demandSource = "Facebook"
        } else if (renderingSdk == Network.ADCOLONY.marketingName) {
            demandSource = "AdColony"
        } else if (renderingSdk == Network.PANGLE.marketingName) {
            demandSource = "Pangle"
        } else if (renderingSdk == Network.MINTEGRAL.marketingName) {
            demandSource = "Mintegral"
        } else if (renderingSdk == Network.VUNGLE.marketingName) {
            demandSource = "Vungle"
        } else if (renderingSdk == Network.INMOBI.marketingName) {
            demandSource = "InMobi"
        } else if (renderingSdk == Network.MYTARGET.marketingName) {
            demandSource = "myTarget"
        } else if (renderingSdk == Network.TAPJOY.marketingName) {
            demandSource = "Tapjoy"
        } else if (renderingSdk == Network.FYBERMARKETPLACE.marketingName) {
            demandSource = "Fyber"
        } else {
            agent.log("Loaded ${impressionData.demandSource} from $renderingSdk")
            demandSource = "Fyber"
        }
        this.demandSource = demandSource

        // netPayout is scaled by 1000, so 0.0025 becomes a price of 2.5 with accuracy 1. Without a
        // payout, accuracy is 2 and the price comes from the Facebook network eCPM when the source
        // or SDK name mentions Facebook. Otherwise it is the previous positive lastPrice, or else
        // 0.001.
        val price = if (impressionData.netPayout > 0.0) {
            priceAccuracy = 1
            impressionData.netPayout * 1000.0
        } else {
            agent.warning("Loaded with unknown price from ${this.demandSource}")
            priceAccuracy = 2
            when (this.demandSource) {
                "Facebook" -> BiddingUnit.findNetworkECPM(
                    "Facebook",
                    type
                )
                else -> if (renderingSdk.contains("facebook", true)) {
                    BiddingUnit.findNetworkECPM("Facebook", type)
                } else if (lastPrice > 0.0)
                    lastPrice
                else 0.001
            }
        }
        (agent as FairBidAgent).setMediationInfo(candidates.firstOrNull { it.net == demandSource })
        bid = BidResponse(price)
        setExpiredDelay()
        super.onLoaded(agent)
    }

    override fun sendLossNotice(notice: AuctionNotice) {
        // A bid that has not expired keeps its loaded ad on loss. An expired one is released:
        // full-screen agents send a lost-on-price notice and a banner is destroyed.
        if (isExpired) {
            agent?.log("Loaded ad has Expired")
            (agent as? FairBidAgent)?.release()
            agent = null
            resetBid()
        }
    }
}
