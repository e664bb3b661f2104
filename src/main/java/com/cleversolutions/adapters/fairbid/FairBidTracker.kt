/*
 * Reads the agent's impression data, stops silently when it is null, and logs the placement,
 * rendering SDK and net payout times 1000.
 */
package com.cleversolutions.adapters.fairbid

/**
 * Logs a requested banner's first impression, the one that counts as its load.
 */
object FairBidTracker {
    fun track(placement: String, agent: FairBidBannerAgent) {
        val data = agent.getImpressionData() ?: return
        agent.log("Loaded $placement from ${data.renderingSdk} with ${data.netPayout * 1000.0}")
    }
}
