// Stand-in for the FairBid ad SDK's rewarded listener (no registry serves it): the interstitial's
// callbacks and the completion.
package com.fyber.fairbid.ads.rewarded

import com.fyber.fairbid.ads.interstitial.InterstitialListener

interface RewardedListener : InterstitialListener {
    fun onCompletion(placement: String, isComplete: Boolean)
}
