/*
 * Routes FairBid SDK callbacks for banners, interstitials and rewarded ads to the agent registered
 * under each placement in one shared concurrent map. Agents register on request and on show, and a
 * banner removes its own entry when it is destroyed. Callbacks for a placement with no registered
 * agent are dropped.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener
import java.util.concurrent.ConcurrentHashMap

internal object FairBidListener : BannerListener, InterstitialListener, RewardedListener {

    /**
     * Holds one agent per placement; the latest putAgent wins.
     */
    private val agents = ConcurrentHashMap<String, MediationAgent>()

    fun removeAgent(placement: String, agent: MediationAgent) {
        agents.remove(placement, agent)
    }

    fun putAgent(placement: String, agent: MediationAgent) {
        val old = agents[placement]
        if (old != null) {
            // Registering the same agent again does nothing, so the re-registration in showAd has
            // no side effects.
            if (agent == old) return
            // Release old reference
            if (old is FairBidBannerAgent) {
                old.release()
                old.onAdFailedToLoad("Another size requested", 0, 5.0f)
            }
        }
        agents[placement] = agent
    }

    override fun onClick(placement: String) {
        agents[placement]?.onAdClicked()
    }

    override fun onHide(placement: String) {
        agents[placement]?.onAdClosed()
    }

    override fun onShow(placement: String, data: ImpressionData) {
        (agents[placement] as FairBidAgent?)?.onImpression(data)
    }

    override fun onShowFailure(placement: String, data: ImpressionData) {
        agents[placement]?.showFailed("Internal")
    }

    /**
     * Both load-ready callbacks take the same path: the agent waits for or reads impression data
     * before it reports loaded.
     */
    override fun onLoad(placement: String) {
        (agents[placement] as FairBidAgent?)?.onLoadedAwaitingImpression()
    }

    override fun onAvailable(placement: String) {
        (agents[placement] as FairBidAgent?)?.onLoadedAwaitingImpression()
    }

    override fun onUnavailable(placement: String) {
        agents[placement]?.onAdFailedToLoad("No Fill", 3)
    }

    override fun onCompletion(placement: String, isComplete: Boolean) {
        // Completion is reported only for playback that finished.
        if (isComplete) agents[placement]?.onAdCompleted()
    }

    override fun onRequestStart(placement: String) {
        agents[placement]?.log("On internal request started", true)
    }

    override fun onError(placement: String, error: BannerError?) {
        val agent = agents[placement] ?: return
        var reason: String?
        var code = 0

        // No failure or NO_FILL gives code 3, network and timeout errors give 2, and credential or
        // configuration errors give 6. Other failures give 0 with the SDK message. CAPPED fails
        // with 1004 and 360.0f, and UNKNOWN only logs a warning, leaving the load unfailed.
        when (error?.failure) {
            null, RequestFailure.NO_FILL -> {
                reason = "No Fill"
                code = 3
            }
            RequestFailure.NETWORK_ERROR, RequestFailure.TIMEOUT -> {
                reason = error.errorMessage
                code = 2
            }
            RequestFailure.BAD_CREDENTIALS -> {
                reason = error.errorMessage
                code = 6
            }
            RequestFailure.CAPPED -> {
                agent.onAdFailedToLoad(error.errorMessage, 1004, 360.0f)
                return
            }
            RequestFailure.CONFIGURATION_ERROR -> {
                reason = error.errorMessage
                code = 6
            }
            RequestFailure.UNKNOWN -> {
                agent.warning(error.errorMessage)
                return
            }
            else -> reason = error?.errorMessage
        }
        agent.onAdFailedToLoad(reason, code)
    }
}
