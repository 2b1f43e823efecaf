/*
 * Checks that FitMainActivity watches IABTCF_TCString in the default SharedPreferences. Each
 * string and each change logs a setConsent event that sets all four consent types. They are
 * GRANTED only when purpose 1 and vendor 755 both consent, and the same result goes to Dart
 * through onConsentStatus. An empty string logs, doesn't crash and sets nothing. After destroy,
 * changes are ignored. tc builds the strings bit by bit.
 */
package com.galsatro.weight.util

import android.preference.PreferenceManager
import com.galsatro.weight.FitMainActivity
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import testutil.loggedEvents
import testutil.playDart
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class AdmobConsentObsTest {
    private val key = "IABTCF_TCString"
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** A TCF v2 core string (all fields 0) with purpose 1 and vendor 755 consent as given. */
    private fun tc(purpose1: Boolean, vendor755: Boolean): String {
        fun b(on: Boolean) = if (on) "1" else "0"
        // The layout follows the TCF v2 core segment. A 6-bit version of 2 and 146 header bits put
        // purpose 1 at bit 152. After 60 more bits comes the 16-bit max vendor id 755, then a zero
        // range-encoding flag and one bit per vendor, so vendor 755 is the last. The 31 trailing
        // zeros bring the total to 1016 bits.
        val bits = "000010" + "0".repeat(146) + b(purpose1) + "0".repeat(60) +
            755.toString(2).padStart(16, '0') + "0".repeat(755) + b(vendor755) + "0".repeat(31)
        // 1016 bits make exactly 127 bytes. Values above 127 wrap to negative bytes with the same
        // bits.
        val bytes = bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        // URL-safe Base64 without padding, as TC strings are written.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    private fun consents() = loggedEvents().filter { it.startsWith("setConsent") }

    private fun all(s: String) = "setConsent AD_STORAGE=$s ANALYTICS_STORAGE=$s AD_USER_DATA=$s AD_PERSONALIZATION=$s"

    private fun logs(prefix: String) = ShadowLog.getLogsForTag("AdmobConsentObs").count { it.msg.startsWith(prefix) }

    @Test
    fun tcStringAndItsChangesSetConsentAndTellDart() {
        val calls = playDart(emptyMap())
        // commit writes synchronously, so the value is stored before the activity reads it.
        prefs.edit().putString(key, tc(true, true)).commit()
        Robolectric.buildActivity(FitMainActivity::class.java).setup()
        waitUntil { consents().size == 1 }
        prefs.edit().putString(key, tc(true, false)).commit()
        waitUntil { consents().size == 2 }
        prefs.edit().putString(key, tc(false, true)).commit()
        waitUntil { consents().size == 3 }
        assertEquals(listOf(all("GRANTED"), all("DENIED"), all("DENIED")), consents())
        // A true argument pairs with the GRANTED event, and false with both DENIED ones.
        assertEquals(listOf(true, false, false), calls.filter { it.method == "onConsentStatus" }.map { it.arguments })
    }

    @Test
    fun emptyStringChangesNothingAndDestroyStopsListening() {
        val calls = playDart(emptyMap())
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        // Exceptions on the main thread are collected rather than ending the run, so a crash on
        // the empty string shows up in the list. The handler is removed in finally.
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        prefs.edit().putString(key, "").commit()
        val activity = Robolectric.buildActivity(FitMainActivity::class.java).setup()
        try {
            waitUntil { logs("TCF String") == 1 }
        } finally {
            main.uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // After destroy, the change written next must produce no log, no consent event and no Dart
        // call.
        activity.pause().stop().destroy()
        prefs.edit().putString(key, tc(true, true)).commit()
        assertEquals(0, logs("IABTCF_TCString changed"))
        assertEquals(emptyList<String>(), consents())
        assertEquals(0, calls.count { it.method == "onConsentStatus" })
    }
}
