/*
 * Holds the helpers that both agents use as extensions on MediationAgent. One logs impression
 * revenue and returns the creative id. The other turns an SDK error code into an onAdFailedToLoad
 * call with a message and a numeric code.
 */
package com.cleversolutions.adapters.fyber

import com.cleversolutions.ads.mediation.MediationAgent
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveErrorCode

/**
 * Logs revenue to six decimals, so 0.0123 appears as "0.012300". Returns the creative id, or null
 * when impressionData is null.
 */
fun MediationAgent.logImpression(impressionData: ImpressionData?): String? {
    if (impressionData != null) {
        val revenue = impressionData.pricing.value
        log("Impression revenue: ${String.format("%.6f", revenue)}" +
                " from ${impressionData.demandSource}")
        return impressionData.creativeId
    }
    return null
}

fun MediationAgent.reportLoadError(inneractiveErrorCode: InneractiveErrorCode?) {
    // A null code is treated like NO_FILL. Each remaining group shares one numeric code. Unlisted
    // values fall through to else with the enum name and code 0.
    when (inneractiveErrorCode) {
        null,
        InneractiveErrorCode.NO_FILL ->
            onAdFailedToLoad("No Fill", 3)

        // Network and timeout failures pass the enum name as the message.
        InneractiveErrorCode.CONNECTION_ERROR,
        InneractiveErrorCode.CONNECTION_TIMEOUT,
        InneractiveErrorCode.IN_FLIGHT_TIMEOUT,
        InneractiveErrorCode.LOAD_TIMEOUT ->
            onAdFailedToLoad(inneractiveErrorCode.toString(), 2)

        InneractiveErrorCode.ERROR_CONFIGURATION_MISMATCH,
        InneractiveErrorCode.ERROR_CONFIGURATION_NO_SUCH_SPOT,
        InneractiveErrorCode.INVALID_INPUT,
        InneractiveErrorCode.SPOT_DISABLED,
        InneractiveErrorCode.UNKNOWN_APP_ID,
        InneractiveErrorCode.UNSUPPORTED_SPOT ->
            onAdFailedToLoad(inneractiveErrorCode.toString(), 6)

        // Both initialization errors give the same fixed message.
        InneractiveErrorCode.SDK_NOT_INITIALIZED,
        InneractiveErrorCode.SDK_NOT_INITIALIZED_OR_CONFIG_ERROR ->
            onAdFailedToLoad("Not initialized", 0)

        InneractiveErrorCode.NON_SECURE_CONTENT_DETECTED ->
            throw NotImplementedError()

        else ->
            onAdFailedToLoad(inneractiveErrorCode.toString(), 0)
    }
}
