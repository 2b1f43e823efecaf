/*
 * Test helpers for driving the app under Robolectric. playDart answers the Dart side's calls on
 * the FlutterMain channel. waitUntil and settle turn the main looper while background work runs.
 * The log helpers read the analytics lines written under the "FirebaseAnalytics" tag.
 */
package testutil

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.FlutterEngineHolder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Plays the app's Dart side: each FlutterMain call is answered from [answers] by method name;
 * a name that is missing answers null. Returns the calls received.
 */
fun playDart(answers: Map<String, Any?>): MutableList<MethodCall> {
    // Synchronized because the handler adds calls on its own thread while the test reads the list.
    val calls = java.util.Collections.synchronizedList(mutableListOf<MethodCall>())
    // Setting a handler replaces the one before, so each playDart call swaps all answers at once.
    MethodChannel(FlutterEngineHolder.engine!!.dartExecutor, "PigeonMain.FlutterMain")
        .setMethodCallHandler { call, result ->
            calls.add(call)
            result.success(answers[call.method])
        }
    return calls
}

/** Runs the main looper and waits for background work until [done] holds (fails after 10 s). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        // idle runs posted main-looper tasks, and the sleep gives background threads time between
        // rounds.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // Checks again after the loop, so a timeout fails with the message.
    assertTrue("condition not reached in $timeoutMs ms", done())
}

/** Lets background work run for [ms] with the main looper turning, for checks that post nothing. */
fun settle(ms: Long = 1500) {
    // Asserts nothing; it only gives time for work whose effects are checked afterwards.
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

val notificationManager: NotificationManager
    get() = Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/** The events the Firebase stand-in logged, e.g. "logEvent fit_push_show {push_type=STEP}". */
fun loggedEvents(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

/**
 * Keeps only logEvent lines and takes the event name, the second space-separated word.
 */
fun loggedEventNames(): List<String> = loggedEvents().filter { it.startsWith("logEvent ") }.map { it.split(" ")[1] }

/** Opens the app's screen and leaves it, so that utilcode sees the app in the background. */
fun goBackground() {
    org.robolectric.Robolectric.buildActivity(com.galsatro.weight.FitMainActivity::class.java).setup().pause().stop()
}
