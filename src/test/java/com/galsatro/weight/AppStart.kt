package com.galsatro.weight

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log
import com.galsatro.weight.pigeon.PigeonMain
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start, with Robolectric as the host: it creates FitMyApplication from the manifest; this
 * example plays the Dart side and the system, then prints what the app showed.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        ShadowLog.stream = null
        val app = RuntimeEnvironment.getApplication()
        // The Dart side, on the engine that the app created.
        MethodChannel(FlutterEngineHolder.engine!!.dartExecutor, "PigeonMain.FlutterMain").setMethodCallHandler { call, result ->
            when (call.method) {
                "getFirstInstallTime" -> result.success(System.currentTimeMillis() - 2 * 86_400_000L)
                "queryResidentData" -> result.success(PigeonMain.FitResidentData.Builder().setWorkout(320.5).setWorkoutDot(true).setSteps(4520).setCups(3).build())
                "getCurDrinkCount" -> result.success(3)
                else -> result.success(null)
            }
        }
        Robolectric.buildService(FitNotificationService::class.java).create().startCommand(0, 1)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (n in shadowOf(nm).allNotifications) {
            println("notification channel=${n.channelId} group=${n.group} title=${n.extras.getCharSequence("android.title")}")
        }
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach { println(it.msg) }
    }
}
