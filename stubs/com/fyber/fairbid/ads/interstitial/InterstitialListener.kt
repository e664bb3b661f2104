// Stand-in for the FairBid ad SDK's interstitial listener (no registry serves it).
package com.fyber.fairbid.ads.interstitial

import com.fyber.fairbid.ads.ImpressionData

interface InterstitialListener {
    fun onShow(placement: String, data: ImpressionData)
    fun onClick(placement: String)
    fun onHide(placement: String)
    fun onShowFailure(placement: String, data: ImpressionData)
    fun onAvailable(placement: String)
    fun onUnavailable(placement: String)
    fun onRequestStart(placement: String)
}
