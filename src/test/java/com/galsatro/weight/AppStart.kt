/*
 * Drives one full start of the app under Robolectric and prints what it showed instead of
 * asserting anything. It first moves the default zone so the local hour is 12 and backdates
 * FitMyApplication.launchTime. It then answers the app's Dart calls through playDart with fixed
 * data and a real PNG, and plays the system: it starts FitNotificationService, sends the app to
 * the background and broadcasts screen-on and unlock. After the looper settles it prints the
 * active notifications, any overlay window holding a notification title, the screen a tap on the
 * last push opens, and the logged events.
 */
package com.galsatro.weight

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.WindowManager
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.pigeon.PigeonMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testutil.goBackground
import testutil.loggedEvents
import testutil.notificationManager
import testutil.playDart
import testutil.settle
import java.io.File
import java.util.Calendar
import java.util.TimeZone

/**
 * The start, with Robolectric as the host: it creates FitMyApplication from the manifest, which
 * starts everything. This example does the host's part: it plays the Dart side and the system,
 * then prints what the app showed. Run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A zone whose local hour is 12, inside the media windows.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Worked example: UTC hour 3 gives 9, so the zone is GMT+9. UTC hour 20 gives -8, so
        // GMT-8. UTC hour 0 gives 12, so GMT+12.
        val offset = (12 - utcHour).let { if (it > 12) it - 24 else if (it < -11) it + 24 else it }
        // A negative offset already carries its minus sign, so the second branch yields "GMT-8"
        // without an added sign.
        TimeZone.setDefault(TimeZone.getTimeZone(if (offset >= 0) "GMT+$offset" else "GMT$offset"))
        // The process has run for an hour, as media pushes wait 10 minutes after the start.
        FitMyApplication.launchTime -= 3_600_000L

        // The Dart side, on the engine that the app created.
        val image = File(app.cacheDir, "push.png").apply {
            // A 64x64 bitmap compressed to PNG at quality 100 gives the insight and image answers
            // a real file path to load.
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Each key is a method name the app calls on the Dart side, and the value is the reply.
        // The install time lies two days back.
        playDart(
            mapOf(
                "getFirstInstallTime" to System.currentTimeMillis() - 2 * 86_400_000L,
                "queryResidentData" to PigeonMain.FitResidentData.Builder()
                    .setWorkout(320.5).setWorkoutDot(true).setSteps(4520).setCups(3).build(),
                "getCurDrinkCount" to 3,
                "getQa" to PigeonMain.QaData.Builder().setTitle("Is walking a workout?").setId("q7").build(),
                "getRandomPushInsight" to mapOf("title" to "Sleep and weight", "id" to "i3", "image" to image.path, "isVideo" to "false"),
                "getRandomPushImgPath" to image.path,
            )
        )

        // The system: the resident service starts, the user leaves the app, screen on and unlock.
        Robolectric.buildService(FitNotificationService::class.java).create().startCommand(0, 1)
        // The app is sent to the background before the screen broadcasts, in the order a user
        // would leave and then unlock.
        goBackground()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // The unlock check waits 5 to 10 s before it runs.
        settle(12_000)

        val posted = shadowOf(notificationManager).allNotifications
        println("== notifications")
        shadowOf(notificationManager).activeNotifications.forEach {
            val extras = it.notification.extras
            // A custom bar shows its texts in its own views.
            val views = it.notification.contentView?.apply(app, FrameLayout(app)) as? ViewGroup
            val shown = views?.let { v -> texts(v) } ?: "title=${extras.getCharSequence("android.title")} text=${extras.getCharSequence("android.text")}"
            println("id=${it.id} channel=${it.notification.channelId} $shown")
        }
        // The shadow keeps every view added through the window manager. The float window is the
        // one that contains notification_id_title.
        val windows = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
        val float = windows.firstOrNull { it.findViewById<TextView>(R.id.notification_id_title) != null }
        println("== float window: ${float?.findViewById<TextView>(R.id.notification_id_title)?.text ?: "none"}")

        // The user taps the last push shown.
        posted.lastOrNull()?.contentIntent?.let {
            // savedIntent is the intent the tap would deliver, and setup drives the activity
            // through create, start and resume with it.
            val activity = Robolectric.buildActivity(FitMainActivity::class.java, shadowOf(it).savedIntent).setup().get()
            println("== tapped into ${activity.javaClass.simpleName}")
        }
        println("== events")
        loggedEvents().forEach { println(it) }
        // Clearing the log keeps these events out of later tests in the same JVM.
        ShadowLog.clear()
    }

    /**
     * Walks the tree depth first. For a child "a" and a nested group holding "b", the result is
     * "\"a\" \"b\"". Non-text views add empty pieces, and the regex collapses the spaces they
     * leave.
     */
    private fun texts(group: ViewGroup): String = (0 until group.childCount).map { group.getChildAt(it) }.joinToString(" ") {
        when (it) {
            is ViewGroup -> texts(it)
            is TextView -> "\"${it.text}\""
            else -> ""
        }
    }.trim().replace(Regex(" +"), " ")
}
