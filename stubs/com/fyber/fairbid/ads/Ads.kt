// Stand-in for the FairBid ad SDK's ads API (no registry serves it). Placements answer from what the
// caller gave: which fill, with what impression data. Clicks, closes, refreshes and errors are raised by
// the caller through the listener that the code registered.
package com.fyber.fairbid.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener

class ImpressionData(val netPayout: Double, val renderingSdk: String?, val demandSource: String?, val creativeId: String?)

enum class LossNotificationReason { LostOnPrice }

enum class RequestFailure { NO_FILL, NETWORK_ERROR, TIMEOUT, BAD_CREDENTIALS, CAPPED, CONFIGURATION_ERROR, UNKNOWN, INTERNAL }

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** A fullscreen format: placements that fill (their impression data may still be missing), loaded ads, losses told. */
abstract class FullscreenAds {
    val fills = HashMap<String, ImpressionData?>()
    val losses = HashMap<String, LossNotificationReason>()
    private val available = HashSet<String>()
    var listener: InterstitialListener? = null
        protected set

    fun request(placement: String) {
        mainHandler.post {
            listener?.onRequestStart(placement)
            if (fills.containsKey(placement)) {
                available.add(placement)
                listener?.onAvailable(placement)
            } else listener?.onUnavailable(placement)
        }
    }

    fun isAvailable(placement: String) = placement in available

    fun getImpressionData(placement: String) = if (isAvailable(placement)) fills[placement] else null

    /**
     * This stub ignores the activity, while FairBid's Interstitial.show and Rewarded.show display
     * the ad over it.
     */
    fun show(placement: String, activity: Activity) {
        available.remove(placement)
        fills[placement]?.let { listener?.onShow(placement, it) }
    }

    fun notifyLoss(placement: String, reason: LossNotificationReason) {
        available.remove(placement)
        losses[placement] = reason
    }
}

object Interstitial : FullscreenAds() {
    fun setInterstitialListener(listener: InterstitialListener) {
        this.listener = listener
    }
}

object Rewarded : FullscreenAds() {
    fun setRewardedListener(listener: RewardedListener) {
        this.listener = listener
    }
}

object Banner {
    /** Placements that fill, with the impression data of the banner shown. */
    val fills = HashMap<String, ImpressionData>()
    private val shown = HashMap<String, ViewGroup>()
    var listener: BannerListener? = null
        private set

    fun setBannerListener(listener: BannerListener) {
        this.listener = listener
    }

    /** The banner goes into the options' container; load and impression follow on the main looper. */
    fun show(placement: String, options: BannerOptions, activity: Activity) {
        mainHandler.post {
            listener?.onRequestStart(placement)
            val data = fills[placement]
            if (data == null) {
                listener?.onError(placement, BannerError(RequestFailure.NO_FILL, "No fill"))
                return@post
            }
            // Without a container this stub shows nothing and calls no listener, while FairBid
            // places the banner at the bottom of the activity.
            val container = options.container ?: return@post
            container.addView(View(activity))
            shown[placement] = container
            listener?.onLoad(placement)
            listener?.onShow(placement, data)
        }
    }

    fun destroy(placement: String) {
        shown.remove(placement)?.removeAllViews()
    }
}
