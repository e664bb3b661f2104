// Stand-in for the host mediation SDK's bidding side (no registry serves it): the unit that keeps an
// agent and its bid, and tells the host of a bid or a failed bid.
package com.cleversolutions.ads.bidding

import android.os.SystemClock
import com.cleversolutions.ads.mediation.AdSize
import com.cleversolutions.ads.mediation.AgentListener
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

class BidRequest

class AuctionNotice

class BidResponse(val price: Double)

class BiddingError(val code: Int, val message: String?, val cause: Throwable?)

/** The host's side of a unit's bids. */
interface BidListener {
    fun onBid(unit: BiddingUnit)
    fun onBidFailed(unit: BiddingUnit, error: BiddingError)
}

abstract class BiddingUnit(val type: Int, val data: MediationInfo) {
    lateinit var contextService: ContextService
    /** The size that a banner unit's agents get. */
    lateinit var size: AdSize
    var listener: BidListener? = null
    var agent: MediationAgent? = null
    var bid: BidResponse? = null
        set(value) {
            field = value
            if (value != null) lastPrice = value.price
        }
    var lastPrice = 0.0
        private set
    var priceAccuracy = 0
    open var demandSource = ""
    private var expiresAt = 0L
    val isExpired get() = bid != null && SystemClock.elapsedRealtime() >= expiresAt

    private val loadListener = object : AgentListener {
        override fun onAdLoaded(agent: MediationAgent) = onLoaded(agent)
        override fun onAdFailedToLoad(agent: MediationAgent, message: String?, code: Int, delay: Float) =
            onBidRequestFailed(BiddingError(code, message, null))
    }

    abstract fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean
    abstract fun bid(request: BidRequest)
    abstract fun initAgent(): MediationAgent
    open fun sendLossNotice(notice: AuctionNotice) {}
    open fun isAdCached() = bid != null && !isExpired

    open fun onLoaded(agent: MediationAgent) {
        listener?.onBid(this)
    }

    fun onBidRequestFailed(error: BiddingError) {
        listener?.onBidFailed(this, error)
    }

    fun initAgentOnBidRequest(agent: MediationAgent) {
        agent.initManager(contextService, data, null)
        if (agent is MediationBannerAgent) agent.size = size
        this.agent = agent
    }

    fun setSelfLoadListenerFor(agent: MediationAgent) {
        agent.loadListener = loadListener
    }

    fun setExpiredDelay(delay: Long = 1_800_000L) {
        expiresAt = SystemClock.elapsedRealtime() + delay
    }

    fun resetBid() {
        bid = null
        priceAccuracy = 0
    }

    companion object {
        /** eCPM figures that the host gives, keyed "net:type". */
        val networkECPM = HashMap<String, Double>()

        fun findNetworkECPM(net: String, type: Int) = networkECPM["$net:$type"] ?: 0.0
    }
}
