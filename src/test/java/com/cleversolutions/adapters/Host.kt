/*
 * Each instance clears the shared SDK objects, builds a Robolectric activity and gives one
 * FyberAdapter the context service. start feeds the settings and initializes only when
 * verification passes. banner, rewarded and bidding build agents or units wired as the host wires
 * them, with a 320 by 50 size where one is used. idle advances the main looper so queued SDK
 * callbacks run. Every listener call becomes a short line in events, which is also printed when
 * echo is set.
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.cleversolutions.adapters.fyber.FyberAdapter
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.AdSize
import com.cleversolutions.ads.mediation.AgentListener
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.Rewarded
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays the host for the example and the tests: creates the adapter, hands on what the host hands on,
 * and records each thing that the host receives.
 */
class Host(private val echo: Boolean = false) : AgentListener, BidListener {
    /**
     * setup takes the activity through create, start and resume, so it can start other activities.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The activity serves as both the context and the current activity.
     */
    val contextService = ContextService(activity, activity)
    val adapter = FyberAdapter().also { it.contextService = contextService }
    val events = ArrayList<String>()

    init {
        // The stand-ins are objects that outlive one test.
        InneractiveAdSpotManager.fills.clear()
        InneractiveAdSpotManager.spots.clear()
        listOf(Interstitial, Rewarded).forEach { it.fills.clear(); it.losses.clear() }
        Banner.fills.clear()
        BiddingUnit.networkECPM.clear()
    }

    fun start(settings: String) {
        adapter.prepareSettings(MediationInfo("Fyber", "", settings))
        // An empty string means no error, so a missing or non-numeric appId leaves the SDK
        // uninitialized.
        if (adapter.getVerifyError() == "") adapter.initMain()
    }

    /** A banner agent that the adapter creates for the spot, sized and handed on as the host does. */
    fun banner(spot: String) = MediationInfo("Fyber", spot).let { info ->
        adapter.initBanner(info).also {
            // The size is set before initManager, and banner agents turn it into layout pixels.
            it.size = AdSize(320, 50)
            it.initManager(contextService, info, this)
        }
    }

    fun rewarded(spot: String) = MediationInfo("Fyber", spot).let { info ->
        adapter.initRewarded(info).also { it.initManager(contextService, info, this) }
    }

    /**
     * Units get the context, size and listener but no initManager call; they pass the context and
     * size on to the agents they create.
     */
    fun bidding(type: Int, placement: String): BiddingUnit =
        adapter.initBidding(type, MediationInfo("Fyber", placement)).also {
            it.contextService = contextService
            it.size = AdSize(320, 50)
            it.listener = this
        }

    /**
     * Runs every main-looper task that falls due within millis while advancing the clock; 0 runs
     * only what is already due.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun record(event: String) {
        events += event
        if (echo) println(event)
    }

    override fun onAdLoaded(agent: MediationAgent) = record("loaded")
    override fun onAdFailedToLoad(agent: MediationAgent, message: String?, code: Int, delay: Float) =
        record("failed $message $code" + if (delay >= 0) " $delay" else "")
    override fun onAdShown(agent: MediationAgent) = record("shown ${agent.getCreativeIdentifier()}")
    override fun onAdClicked(agent: MediationAgent) = record("clicked")
    override fun onAdClosed(agent: MediationAgent) = record("closed")
    override fun onAdCompleted(agent: MediationAgent) = record("completed")
    override fun onShowFailed(agent: MediationAgent, message: String) = record("show failed $message")
    /**
     * Prints the price, accuracy and demand source, for example bid 2.5 1 AdColony.
     */
    override fun onBid(unit: BiddingUnit) = record("bid ${unit.bid?.price} ${unit.priceAccuracy} ${unit.demandSource}")
    override fun onBidFailed(unit: BiddingUnit, error: BiddingError) = record("bid failed ${error.message} ${error.code}")
}
