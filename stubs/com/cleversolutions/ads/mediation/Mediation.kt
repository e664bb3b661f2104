// Stand-in for the host mediation SDK's mediation side (no registry serves it): the agent and adapter
// base classes that the project extends, and what the host hands them. It only plays the host's part.
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.basement.CASHandler
import org.json.JSONObject
import kotlin.reflect.KClass

/** The app's context and, while one is in front, its activity, as the host gives them. */
class ContextService(val context: Context, var activity: Activity? = null)

/** A banner's size in dp. */
class AdSize(val width: Int, val height: Int) {
    fun widthPixels(context: Context) = (width * context.resources.displayMetrics.density).toInt()
    fun heightPixels(context: Context) = (height * context.resources.displayMetrics.density).toInt()
}

/** The host's settings for one network and ad unit. */
class MediationInfo(val net: String, val identifier: String, private val settings: String = "{}") {
    fun readSettings() = JSONObject(settings)
}

/** The host's side of an agent's callbacks. */
interface AgentListener {
    fun onAdLoaded(agent: MediationAgent) {}
    fun onAdFailedToLoad(agent: MediationAgent, message: String?, code: Int, delay: Float) {}
    fun onAdShown(agent: MediationAgent) {}
    fun onAdClicked(agent: MediationAgent) {}
    fun onAdClosed(agent: MediationAgent) {}
    fun onAdCompleted(agent: MediationAgent) {}
    fun onShowFailed(agent: MediationAgent, message: String) {}
}

abstract class MediationAgent {
    lateinit var contextService: ContextService
    var info: MediationInfo? = null
    var listener: AgentListener? = null
    /** Where set, the load's result goes here instead of to [listener]. */
    var loadListener: AgentListener? = null
    private var cached = false

    fun initManager(contextService: ContextService, info: MediationInfo, listener: AgentListener?) {
        this.contextService = contextService
        this.info = info
        this.listener = listener
    }

    abstract fun requestAd()
    abstract fun getVersionInfo(): String
    open fun showAd() {}
    open fun isAdCached() = cached
    open fun getIdentifier() = info?.identifier ?: ""
    open fun getNetwork() = info?.net ?: ""
    open fun getCreativeIdentifier(): String? = null
    open fun onRequestMainThread() {}

    open fun disposeAd() {
        cached = false
    }

    fun beginRequest() {
        cached = false
        requestAd()
    }

    fun requestMainThread() = CASHandler.main(0L) { onRequestMainThread() }

    fun findActivity(): Activity = contextService.activity ?: throw IllegalStateException("No activity")

    fun log(message: String, verbose: Boolean = false) {
        Log.println(if (verbose) Log.VERBOSE else Log.DEBUG, "CAS", "[${getNetwork()}] $message")
    }

    fun warning(message: String) {
        Log.w("CAS", "[${getNetwork()}] $message")
    }

    fun onAdLoaded() {
        cached = true
        (loadListener ?: listener)?.onAdLoaded(this)
    }

    fun onAdFailedToLoad(message: String?, code: Int, delay: Float = -1f) {
        cached = false
        (loadListener ?: listener)?.onAdFailedToLoad(this, message, code, delay)
    }

    fun onAdShown() = listener?.onAdShown(this)
    fun onAdClicked() = listener?.onAdClicked(this)
    fun onAdClosed() = listener?.onAdClosed(this)
    fun onAdCompleted() = listener?.onAdCompleted(this)
    fun showFailed(message: String) = listener?.onShowFailed(this, message)
}

abstract class MediationBannerAgent : MediationAgent() {
    lateinit var size: AdSize
    var refreshPaused = false
        private set

    abstract fun getView(): View?
    open fun impressionComplete() {}

    fun setRefreshTimerPause(pause: Boolean) {
        refreshPaused = pause
    }

    fun createLayoutParams() = contextService.context.let {
        ViewGroup.LayoutParams(size.widthPixels(it), size.heightPixels(it))
    }
}

/** What the host creates for a network: settings, checks and versions, then the SDK and its agents. */
abstract class MediationAdapter(val net: String) {
    var appID = ""
    lateinit var contextService: ContextService

    abstract fun prepareSettings(info: MediationInfo)
    abstract fun getVerifyError(): String?
    abstract fun getVersionAndVerify(): String
    abstract fun getAdapterVersion(): String
    abstract fun getRequiredVersion(): String
    abstract fun getNetworkClass(): KClass<out Any>
    abstract fun initMain()
    abstract fun initBanner(info: MediationInfo): MediationBannerAgent
    abstract fun initRewarded(info: MediationInfo): MediationAgent
    abstract fun initBidding(type: Int, info: MediationInfo): BiddingUnit
}
