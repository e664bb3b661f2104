/*
 * Shared base for the full-screen FairBid agents. The listener's load callback makes the subclass
 * read impression data, and the load succeeds only if that data is present, allowing one delayed
 * retry. The impression callback later stores the shown ad's data and reports it as shown.
 * Mediation info set by the bidding unit overrides the identifier and network name, which
 * otherwise fall back to the base value or "Fyber".
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.fyber.fairbid.ads.ImpressionData

abstract class FairBidBaseAgent : MediationAgent(), Runnable, FairBidAgent {

    override fun onLoadedAwaitingImpression() {
        tryLoad(true)
    }

    /**
     * The first try has canRetry=true: missing data is retried once after 1000 ms through run(),
     * which passes false, so a second miss fails the load. Any exception fails it too.
     */
    private fun tryLoad(canRetry: Boolean) {
        try {
            loadImpressionData()
            if (impressionData != null) onAdLoaded()
            else if (canRetry) {
                warning("Loaded but Impression Data is null")
                // The agent itself is the Runnable, so run() re-enters tryLoad with retries
                // switched off.
                CASHandler.main(1000L, this)
            } else onAdFailedToLoad("Loaded but Impression Data is null", 0)
        } catch (e: Throwable) {
            onAdFailedToLoad(e.toString(), 0)
        }
    }

    override fun run() {
        tryLoad(false)
    }

    abstract fun loadImpressionData()

    override fun onImpression(data: ImpressionData) {
        // Replaces the data read at load time with the data from the actual impression.
        impressionData = data
        onAdShown()
    }

    private var impressionData: ImpressionData? = null
    override fun getImpressionData(): ImpressionData? {
        return impressionData
    }

    fun setImpressionData(data: ImpressionData?) {
        impressionData = data
    }

    private var mediationInfo: MediationInfo? = null
    override fun setMediationInfo(info: MediationInfo?) {
        mediationInfo = info
    }

    override fun disposeAd() {
        super.disposeAd()
        mediationInfo = null
        impressionData = null
    }

    fun getMediationInfo(): MediationInfo? {
        return mediationInfo
    }

    override fun getCreativeIdentifier(): String? {
        return impressionData?.creativeId
    }

    override fun getIdentifier(): String {
        return mediationInfo?.identifier ?: super.getIdentifier()
    }

    override fun getNetwork(): String {
        return mediationInfo?.net ?: "Fyber"
    }

    override fun getVersionInfo(): String {
        return "3.31.2"
    }
}
