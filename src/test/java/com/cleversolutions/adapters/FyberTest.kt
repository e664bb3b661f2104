/*
 * Drives Fyber marketplace banner and rewarded agents through the host, after starting the SDK
 * with an app id and registering a fill for spot 7. It covers banner view binding, banner events
 * and refresh pause, and load error codes. It also covers the rewarded activity launch,
 * completion, show errors and the disposal of spots. Callbacks are raised by hand on the listeners
 * that the agents registered with the selected unit controller. Each test compares the host's
 * events in order.
 */
package com.cleversolutions.adapters

import android.widget.RelativeLayout
import com.cleversolutions.adapters.fyber.FyberBannerAgent
import com.cleversolutions.adapters.fyber.reportLoadError
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController.AdDisplayError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FyberTest {
    private val host = Host()
    private val spots = InneractiveAdSpotManager.spots

    @Before
    fun start() {
        host.start("""{"appId":"102960"}""")
        // Pricing 0.0123 is logged as an impression revenue of 0.012300.
        InneractiveAdSpotManager.fills["7"] = ImpressionData("creative-7", "Marketplace", ImpressionData.Pricing(0.0123))
    }

    @Test
    fun bannerBindsViewOnLoadAndFollowsItsEvents() {
        val banner = host.banner("7")
        banner.beginRequest()
        host.idle()
        val view = banner.getView() as RelativeLayout
        // The loaded ad view is the container's one child, with width 320 from the 320 by 50 size
        // that Host sets.
        assertEquals(listOf(1, 320), listOf(view.childCount, view.layoutParams.width))
        assertTrue(banner.isAdCached())
        assertEquals("creative-7", banner.getCreativeIdentifier())
        assertTrue(ShadowLog.getLogsForTag("CAS").any { it.msg.endsWith("Impression revenue: 0.012300 from Marketplace") })

        val events = spots.last().selectedUnitController!!.events as InneractiveAdViewEventsListenerWithImpressionData
        // Expand pauses the banner's refresh timer and collapse resumes it; neither reaches the
        // host as an event.
        events.onAdClicked(null)
        events.onAdExpanded(null)
        assertTrue(banner.refreshPaused)
        events.onAdCollapsed(null)
        assertFalse(banner.refreshPaused)
        // An error state after the load reaches the host as a load failure with code 0.
        events.onAdEnteredErrorState(null, AdDisplayError("gone"))
        assertEquals(listOf("loaded", "clicked", "failed gone 0"), host.events)

        // Disposal drops the view and the cached flag and removes the spot from the manager.
        banner.disposeAd()
        assertNull(banner.getView())
        assertFalse(banner.isAdCached())
        assertTrue(spots.isEmpty())
    }

    @Test
    fun bannerFailuresMapToHostCodes() {
        val banner = host.banner("404") as FyberBannerAgent
        banner.beginRequest()
        host.idle()
        // A success callback for a spot with no ready ad still fails, with code 1001.
        banner.onInneractiveSuccessfulAdRequest(InneractiveAdSpotManager.get().createSpot())
        // Expected codes are CONNECTION_TIMEOUT 2 and UNKNOWN_APP_ID 6. SDK_NOT_INITIALIZED is
        // reported as Not initialized with 0, and SERVER_INTERNAL_ERROR gives 0.
        listOf(
            InneractiveErrorCode.CONNECTION_TIMEOUT, InneractiveErrorCode.UNKNOWN_APP_ID,
            InneractiveErrorCode.SDK_NOT_INITIALIZED, InneractiveErrorCode.SERVER_INTERNAL_ERROR
        ).forEach { banner.reportLoadError(it) }
        assertEquals(
            listOf(
                "failed No Fill 3", "failed Request successful but ad is not ready 1001", "failed CONNECTION_TIMEOUT 2",
                "failed UNKNOWN_APP_ID 6", "failed Not initialized 0", "failed SERVER_INTERNAL_ERROR 0"
            ), host.events
        )
    }

    @Test
    fun rewardedShowsOnActivityAndCompletesOnRewardOnly() {
        val rewarded = host.rewarded("7")
        rewarded.beginRequest()
        host.idle()
        rewarded.showAd()
        // Showing starts InneractiveFullscreenAdActivity from the host's activity.
        assertEquals(
            InneractiveFullscreenAdActivity::class.java.name,
            shadowOf(host.activity).nextStartedActivity.component?.className
        )
        val controller = spots.last().selectedUnitController as InneractiveFullscreenUnitController
        val video = controller.content!!.events!!
        val events = controller.events as InneractiveFullscreenAdEventsListenerWithImpressionData
        // The video ending alone raises nothing; the reward that follows gives the one completed
        // event.
        video.onCompleted()
        controller.rewarded!!.onAdRewarded(null)
        events.onAdDismissed(null)
        val error = AdDisplayError("broken")
        // Errors after dismissal still reach the host as show failures, with the display error
        // given as its string form.
        events.onAdEnteredErrorState(null, error)
        video.onPlayerError()
        assertEquals(
            listOf("loaded", "shown creative-7", "completed", "closed", "show failed $error", "show failed Video player error"),
            host.events
        )
        rewarded.disposeAd()
        // Disposing twice must not fail, and it leaves no spot behind.
        rewarded.disposeAd()
        assertTrue(spots.isEmpty())
    }

    @Test
    fun rewardedShowFailsWithoutReadySpot() {
        val rewarded = host.rewarded("404")
        // Showing fails as Ad Not Ready both before any request and after spot 404 finds no fill.
        rewarded.showAd()
        rewarded.beginRequest()
        host.idle()
        rewarded.showAd()
        assertEquals(listOf("show failed Ad Not Ready", "failed No Fill 3", "show failed Ad Not Ready"), host.events)
    }
}
