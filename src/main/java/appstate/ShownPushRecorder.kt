/*
 * Show times are epoch milliseconds, stored in FitSpUtils under one key per push id.
 */
package appstate

import analytics.FitSpUtils

/**
 * Keeps, per push id, the time that push was last shown.
 */
object ShownPushRecorder {
    fun record(id: String) {
        FitSpUtils.putLong("KEY_PUSH_SHOWN_TIME_$id", System.currentTimeMillis())
    }
}
