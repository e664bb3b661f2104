/*
 * Provides a shared base for this network's adapters; the network name goes to MediationAdapter.
 * It reports the SDK version, names the SDK's fullscreen activity class as the network class, and
 * checks that the app id is all digits. When no app id is set yet, it reads one from the mediation
 * settings.
 */
package com.cleversolutions.adapters.fyber

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import org.json.JSONException
import kotlin.reflect.KClass

abstract class FyberMediationAdapter(net: String) : MediationAdapter(net) {

    override fun getVersionAndVerify(): String = InneractiveAdManager.getVersion()

    override fun getNetworkClass(): KClass<out Any> = InneractiveFullscreenAdActivity::class

    /**
     * Kotlin's matches tests the whole string, so "12345" passes while "12a" or " 123" fails.
     */
    override fun getVerifyError(): String? {
        if (appID.isEmpty()) return "App Id is empty"
        if (!appID.matches(Regex("[0-9]+"))) {
            return "Invalid App Id. Only numbers required."
        }
        return ""
    }

    @Throws(JSONException::class)
    override fun prepareSettings(info: MediationInfo) {
        // An app id that is already set is kept. Otherwise "appId" is read, and optString returns
        // an empty string when the key is absent, which getVerifyError then reports.
        if (appID.isEmpty()) appID = info.readSettings().optString("appId")
    }

    override fun getAdapterVersion() = "8.2.0.0"

    override fun getRequiredVersion() = "8.2.0"
}
