// Stand-in for the FairBid ad SDK's banner types (no registry serves it).
package com.fyber.fairbid.ads.banner

import android.view.ViewGroup
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure

/**
 * Only keeps a container here; FairBid's BannerOptions can also place banners at the top or
 * bottom.
 */
class BannerOptions {
    var container: ViewGroup? = null
        private set

    fun placeInContainer(container: ViewGroup) = apply { this.container = container }
}

class BannerError(val failure: RequestFailure?, val errorMessage: String)

interface BannerListener {
    fun onError(placement: String, error: BannerError?)
    fun onLoad(placement: String)
    fun onShow(placement: String, data: ImpressionData)
    fun onClick(placement: String)
    fun onRequestStart(placement: String)
}
