// Stand-in for the Marketplace ad SDK's fullscreen activity (no registry serves the SDK).
package com.fyber.inneractive.sdk.activities

import android.app.Activity

/**
 * An empty activity that shows no ad, unlike the SDK's, which displays one.
 */
class InneractiveFullscreenAdActivity : Activity()
