// Stand-in for the Marketplace ad SDK's external API (no registry serves it). Spots answer from what the
// caller gave: whether the SDK was initialized and which spots fill, with what impression data. Clicks,
// closes, rewards and errors are raised by the caller through the listeners that the code registered.
package com.fyber.inneractive.sdk.external

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity

object InneractiveAdManager {
    var appId: String? = null
        private set

    fun initialize(context: Context, appId: String) {
        this.appId = appId
    }

    fun isInitialized() = appId != null

    /**
     * This is a fixed string, while the SDK returns its own version.
     */
    fun getVersion() = "8.2.0"
}

class InneractiveAdRequest(val spotId: String)

class ImpressionData(val creativeId: String?, val demandSource: String?, val pricing: Pricing) {
    class Pricing(val value: Double)
}

enum class InneractiveErrorCode {
    NO_FILL, CONNECTION_ERROR, CONNECTION_TIMEOUT, IN_FLIGHT_TIMEOUT, LOAD_TIMEOUT, ERROR_CONFIGURATION_MISMATCH,
    ERROR_CONFIGURATION_NO_SUCH_SPOT, INVALID_INPUT, SPOT_DISABLED, UNKNOWN_APP_ID, UNSUPPORTED_SPOT,
    SDK_NOT_INITIALIZED, SDK_NOT_INITIALIZED_OR_CONFIG_ERROR, NON_SECURE_CONTENT_DETECTED, SERVER_INTERNAL_ERROR
}

object InneractiveAdSpotManager {
    /** What the network serves: a spot id or load token, and the impression data of its ad. */
    val fills = HashMap<String, ImpressionData>()
    /** The spots created and not yet destroyed. */
    val spots = ArrayList<InneractiveAdSpot>()

    fun get() = this

    fun createSpot() = InneractiveAdSpot().also { spots.add(it) }
}

class InneractiveAdSpot {
    interface RequestListener {
        fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?)
        fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot?, inneractiveErrorCode: InneractiveErrorCode?)
    }

    private var requestListener: RequestListener? = null
    var selectedUnitController: InneractiveUnitController? = null
        private set
    internal var ad: ImpressionData? = null
    val isReady get() = ad != null

    fun addUnitController(controller: InneractiveUnitController) {
        controller.spot = this
        selectedUnitController = controller
    }

    fun setRequestListener(listener: RequestListener) {
        requestListener = listener
    }

    fun requestAd(request: InneractiveAdRequest) = loadAd(request.spotId)

    /** The answer comes later on the main looper, as from a network. */
    fun loadAd(key: String) {
        Handler(Looper.getMainLooper()).post {
            val listener = requestListener ?: return@post
            val fill = InneractiveAdSpotManager.fills[key]
            if (!InneractiveAdManager.isInitialized()) {
                listener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.SDK_NOT_INITIALIZED)
            } else if (fill == null) {
                listener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL)
            } else {
                ad = fill
                listener.onInneractiveSuccessfulAdRequest(this)
            }
        }
    }

    fun destroy() {
        ad = null
        requestListener = null
        InneractiveAdSpotManager.spots.remove(this)
    }
}

open class InneractiveUnitController {
    class AdDisplayError(message: String) : Exception(message)

    interface EventsListener {
        fun onAdImpression(spot: InneractiveAdSpot?)
        fun onAdImpression(spot: InneractiveAdSpot?, impressionData: ImpressionData?)
        fun onAdClicked(spot: InneractiveAdSpot?)
        fun onAdEnteredErrorState(spot: InneractiveAdSpot?, adDisplayError: AdDisplayError?)
        fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?)
        fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?)
    }

    var spot: InneractiveAdSpot? = null
    var events: EventsListener? = null

    fun setEventsListener(listener: EventsListener) {
        events = listener
    }
}

interface InneractiveAdViewEventsListenerWithImpressionData : InneractiveUnitController.EventsListener {
    fun onAdExpanded(spot: InneractiveAdSpot?)
    fun onAdCollapsed(spot: InneractiveAdSpot?)
    fun onAdResized(spot: InneractiveAdSpot?)
}

class InneractiveAdViewUnitController : InneractiveUnitController() {
    /** Puts the ad into the layout; its impression follows on the main looper. */
    fun bindView(layout: ViewGroup) {
        // Adds an empty View where the SDK would render the loaded creative. The impression is
        // posted without waiting for the view to appear on screen.
        layout.addView(View(layout.context))
        Handler(Looper.getMainLooper()).post { events?.onAdImpression(spot, spot?.ad) }
    }
}

interface InneractiveFullscreenAdEventsListenerWithImpressionData : InneractiveUnitController.EventsListener {
    fun onAdDismissed(spot: InneractiveAdSpot?)
}

interface InneractiveFullScreenAdRewardedListener {
    fun onAdRewarded(spot: InneractiveAdSpot?)
}

interface VideoContentListener {
    fun onProgress(current: Int, total: Int)
    fun onCompleted()
    fun onPlayerError()
}

class InneractiveFullscreenVideoContentController {
    var events: VideoContentListener? = null

    fun setEventsListener(listener: VideoContentListener) {
        events = listener
    }
}

class InneractiveFullscreenUnitController : InneractiveUnitController() {
    var content: InneractiveFullscreenVideoContentController? = null
    var rewarded: InneractiveFullScreenAdRewardedListener? = null

    fun addContentController(controller: InneractiveFullscreenVideoContentController) {
        content = controller
    }

    fun setRewardedListener(listener: InneractiveFullScreenAdRewardedListener) {
        rewarded = listener
    }

    /** Opens the ad over the activity; its impression follows. */
    fun show(activity: Activity) {
        // Starts an activity that displays nothing and reports the impression at once, before that
        // activity appears. The SDK reports the impression only when the ad is actually shown.
        activity.startActivity(Intent(activity, InneractiveFullscreenAdActivity::class.java))
        events?.onAdImpression(spot, spot?.ad)
    }
}
