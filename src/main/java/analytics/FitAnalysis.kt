/*
 * Every public method builds an optional Bundle and passes it to one private log call, which gets
 * the analytics instance from the application that Utils holds. The push helpers only build a
 * push_type bundle and log nothing themselves.
 */
package analytics

import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.pigeon.PigeonMain
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's events to Firebase Analytics.
 */
object FitAnalysis {

    private fun log(name: String, params: Bundle?) {
        FirebaseAnalytics.getInstance(Utils.getApp()).logEvent(name, params)
    }

    fun trackEvent(name: String) = log(name, null)

    fun trackEventWithParams(name: String, params: Bundle) = log(name, params)

    fun trackEventWithValue(name: String, value: String) = log(name, Bundle().apply { putString("value", value) })

    fun trackSubBehavior(category: String, sub: String) = log(category, Bundle().apply { putString("sub", sub) })

    /**
     * Marks the start of an engagement session, logged after each push or media push shown.
     */
    fun startSession() = log("fit_session_start", null)

    fun pushShowParams(pushType: PigeonMain.PushType) = Bundle().apply { putString("push_type", pushType.name) }

    /**
     * Media pushes use the same push_type parameter as ordinary pushes.
     */
    fun mediaShowParams(pushType: PigeonMain.PushType) = pushShowParams(pushType)
}
