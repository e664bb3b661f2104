// Stand-in for the host mediation SDK's handler helper (no registry serves it): work posted to
// Android's main looper.
package com.cleversolutions.basement

import android.os.Handler
import android.os.Looper

object CASHandler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun main(delay: Long, action: Runnable) {
        handler.postDelayed(action, delay)
    }
}
