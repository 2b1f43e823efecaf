/*
 * Checks what creating FitMyApplication from the manifest has already done when a test runs. The
 * app is registered with Utils and launchTime falls within the last minute. FitSpUtils works after
 * the MMKV load failure is reported. The two channels exist with their importances, and
 * MainBridge's main run is complete. ScreenStateReceiver is registered for screen-on and
 * user-present, and FitNotificationService has been started. A second test covers
 * startIfNotRunning: it skips the start while residentShown is set, and it doesn't throw when
 * startService refuses.
 */
package com.galsatro.weight

import analytics.FitSpUtils
import analytics.isCausedBy
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import app.bridge.MainBridge
import com.blankj.utilcode.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import push.ScreenStateReceiver
import testutil.notificationManager

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        /** Runs before Robolectric creates the app: a class run earlier in this JVM may have left the flag set. */
        @JvmStatic
        @BeforeClass
        fun freshProcess() {
            FitNotificationService.residentShown = false
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bootStartsEverything() {
        assertTrue(app is FitMyApplication)
        assertSame(app, Utils.getApp())
        assertTrue(System.currentTimeMillis() - FitMyApplication.launchTime < 60_000)
        // MMKV's library can't load here: the failure is reported and the store still works.
        assertTrue(ShadowLog.getLogsForTag("ExceptionReporter").single().throwable.isCausedBy(UnsatisfiedLinkError::class.java))
        // A put and get round trip shows the store still works after the library failure.
        FitSpUtils.putLong("start_test", 42)
        assertEquals(42L, FitSpUtils.getLong("start_test", 0))
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("foreground_message").importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("Fit_Channel_Id_Push").importance)
        assertTrue(MainBridge.accessor.isMainRunComplete())
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is ScreenStateReceiver && it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) &&
                it.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)
        })
        // nextStartedService returns the first start recorded since boot, which must be the
        // resident service.
        assertEquals(FitNotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun residentServiceStartSkippedWhileShownAndRefusalSwallowed() {
        // Starts recorded during boot are cleared, so the check below sees only this call.
        shadowOf(app).clearStartedServices()
        FitNotificationService.residentShown = true
        FitNotificationService.startIfNotRunning(app)
        // Null means no start was requested while the bar was marked as shown.
        assertNull(shadowOf(app).nextStartedService)
        FitNotificationService.residentShown = false
        // Android 8+ refuses a start from the background with IllegalStateException.
        FitNotificationService.startIfNotRunning(object : ContextWrapper(app) {
            override fun startService(service: Intent?) = throw IllegalStateException("background")
        })
    }
}
