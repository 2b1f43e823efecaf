/*
 * Tests FitNotificationService's two ongoing bars. Bar 12001 is the resident bar, showing workout
 * kcal, cups and steps from Dart's queryResidentData. Bar 14001 is the water bar, with eight cup
 * images driven by getCurDrinkCount. Helpers start the service with scripted Dart answers and
 * inflate a notification's RemoteViews to read texts, visibilities and cup drawables. expectRepost
 * compares the posted Notification by identity to tell a repost from none. Companion fields,
 * PushReminderManager and FitSpUtils keys are reset before each test, and the zone, overlay
 * permission and service are restored after it. at(hour) moves the default zone so the time-of-day
 * gates can be tested.
 */
package com.galsatro.weight

import analytics.FitSpUtils
import analytics.hourMillis
import android.app.Notification
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.pigeon.PigeonMain.FitResidentData
import com.galsatro.weight.pigeon.PigeonMain.PageType
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import push.PushReminderManager
import testutil.*
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class FitNotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()
    private var service: ServiceController<FitNotificationService>? = null
    /**
     * Ids are looked up by the names iv_water_1 to iv_water_8 in order, so index i holds cup i+1.
     */
    private val cups = (1..8).map { app.resources.getIdentifier("iv_water_$it", "id", app.packageName) }
    /**
     * This is a getter, so every use reads the clock again.
     */
    private val now get() = System.currentTimeMillis()

    private fun data(steps: Long, cups: Long = 3) =
        FitResidentData.Builder().setWorkout(320.7).setWorkoutDot(true).setSteps(steps).setCups(cups).build()

    /** Starts the service as the system does and waits until both of its foreground runs are done. */
    private fun start(answers: Map<String, Any?>): MutableList<MethodCall> {
        val calls = playDart(answers)
        service = Robolectric.buildService(FitNotificationService::class.java).create().startCommand(0, 1)
        // Counting the calls waits for the second getCurDrinkCount call, which marks the second
        // foreground run as finished. The list is copied before counting.
        waitUntil { calls.toList().count { it.method == "getCurDrinkCount" } == 2 }
        return calls
    }

    private fun posted(id: Int): Notification? = shadowOf(notificationManager).getNotification(id)
    /**
     * The !! fails the test when bar id was never posted.
     */
    private fun view(n: Notification?): View = n!!.contentView.apply(app, FrameLayout(app))
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility
    private fun View.filled() = cups.map {
        // A cup counts as filled when its drawable shares a constant state with svg_ic_water_1.
        // Each getDrawable call returns a new Drawable, so the drawables themselves can't be
        // compared.
        findViewById<ImageView>(it).drawable.constantState == app.getDrawable(R.drawable.svg_ic_water_1)!!.constantState
    }
    /**
     * This holds the Notification object last seen for the bar under test. A repost posts a new
     * object, so identity tells the two apart.
     */
    private var last: Notification? = null

    /** Refreshes bar [id] and checks whether it was posted again. */
    private fun expectRepost(id: Int, yes: Boolean, refresh: () -> Unit) {
        refresh()
        // When no repost is expected, the test waits 500 ms and then requires the very same
        // instance.
        if (yes) waitUntil { posted(id) !== last } else settle(500)
        if (!yes) assertSame(last, posted(id))
        last = posted(id)
    }

    private fun count(name: String) = loggedEventNames().count { it == name }
    private fun showEvents() = loggedEventNames().filter { it.startsWith("fit_permanent_show") }

    /** Sets the default zone so that the local time is now [hour]:00. */
    private fun at(hour: Int) {
        val day = 24 * hourMillis
        // The double modulo keeps negative values in 0 until day, and the next line shifts them
        // into -12 h to +12 h. Example at 10:00 UTC: hour 12 gives 2 h, so UTC+2. Hour 1 gives
        // (1-10) h, which wraps to 15 h and is shifted to -9 h, so the local time is 1:00.
        var off = ((hour * hourMillis - now % day) % day + day) % day
        if (off >= day / 2) off -= day
        // A SimpleTimeZone built from a raw offset has no daylight saving, so the offset holds all
        // day.
        TimeZone.setDefault(SimpleTimeZone(off.toInt(), "T"))
    }

    @Before
    fun freshProcessState() {
        // The companion, PushReminderManager and FitSpUtils' store outlive a test in this JVM.
        FitNotificationService.residentData = null
        FitNotificationService.lastNotifyTime = 0
        // curCupCount is private, so it is reset through reflection.
        FitNotificationService::class.java.getDeclaredField("curCupCount").apply { isAccessible = true }.setLong(null, -1)
        PushReminderManager.saveWorkoutRedDotClickTime(0)
        for (k in listOf("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", "KEY_ALERT_WINDOW_PERMISSION_REPORT", "KEY_NOTIFY_PERMISSION_REPORT"))
            FitSpUtils.putLong(k, 0)
    }

    @After
    fun stop() {
        // The controller is null when the test never called start.
        service?.destroy()
        TimeZone.setDefault(zone)
        ShadowSettings.setCanDrawOverlays(false)
    }

    @Test
    fun residentBarShowsDartData() {
        start(mapOf("queryResidentData" to data(4520)))
        val s = shadowOf(service!!.get())
        // The shadow records the bar the service passed to startForeground.
        assertEquals(12001, s.lastForegroundNotificationId)
        val bar = view(s.lastForegroundNotification)
        // The workout value 320.7 shows as 320, so the fraction is dropped rather than rounded.
        // 4520 steps show as 4.52k.
        assertEquals("320 kcal", bar.text(R.id.tv_workout))
        assertEquals("3 cups", bar.text(R.id.tv_cups))
        assertEquals("4.52k steps", bar.text(R.id.tv_step))
        assertEquals(View.VISIBLE, bar.shown(R.id.iv_workout_dot))
    }

    @Test
    fun residentBarZeroedWithoutDart() {
        // Forcing makes every call post, so expectRepost always waits for a new object.
        fun refresh() = expectRepost(12001, true) { FitNotificationService.showResidentNotification(true) }
        refresh()
        val bar = view(last)
        assertEquals(listOf("0 kcal", "0 cups", "0 steps"), listOf(R.id.tv_workout, R.id.tv_cups, R.id.tv_step).map { bar.text(it) })
        // No Dart answer was scripted, so the query fails once and logs the event. With the engine
        // set to null below, no call is made, no second event is logged, and the bar stays zeroed.
        assertEquals(1, count("fit_Android_getfail_fromflutter"))
        try {
            FlutterEngineHolder.engine = null
            refresh()
            assertEquals("0 steps", view(last).text(R.id.tv_step))
            assertEquals(1, count("fit_Android_getfail_fromflutter"))
        } finally {
            // The engine is a process-wide holder that later tests rely on, so it is put back even
            // when an assertion fails.
            FlutterEngineHolder.engine = FlutterEngine(app)
        }
    }

    @Test
    fun residentRepostedOnlyOnChangeForceOrAfterAnHour() {
        val answers = mutableMapOf<String, Any?>("queryResidentData" to data(10))
        playDart(answers)
        fun repost(yes: Boolean, force: Boolean = false) = expectRepost(12001, yes) { FitNotificationService.showResidentNotification(force) }
        repost(true)
        repost(false)
        // The test relies on playDart reading this mutable map on every call, so replacing the
        // entry changes the next reply.
        answers["queryResidentData"] = data(10, cups = 4)
        repost(true)
        repost(true, force = true)
        // One hour and one second ago puts the last post just past the hourly limit.
        FitNotificationService.lastNotifyTime = now - hourMillis - 1000
        repost(true)
        assertEquals("4 cups", view(last).text(R.id.tv_cups))
    }

    @Test
    fun showEventsFirstOfDayAndAfterThreeHours() {
        // At 12:00 local time: a stored time of 0 gives both events, 2 h ago on the same day gives
        // none, and 4 h ago gives only the 3-hour event. At 01:00 local time, 2 h ago falls on the
        // previous day, so only the first-of-day event is logged.
        at(12)
        fun showAfter(stored: Long): List<String> {
            FitSpUtils.putLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", stored)
            val before = showEvents().size
            expectRepost(12001, true) { FitNotificationService.showResidentNotification(true) }
            // The pause lets event logging finish after the repost before the events are counted.
            settle(200)
            return showEvents().drop(before)
        }
        assertEquals(listOf("fit_permanent_showonce", "fit_permanent_show"), showAfter(0))
        assertEquals(emptyList<String>(), showAfter(now - 2 * hourMillis))
        assertEquals(listOf("fit_permanent_show"), showAfter(now - 4 * hourMillis))
        at(1)
        assertEquals(listOf("fit_permanent_showonce"), showAfter(now - 2 * hourMillis))
    }

    @Test
    fun workoutDotHiddenOnTheDayItWasTapped() {
        // At 12:00, a tap 11 h ago fell at 01:00 today, so the dot is hidden. A tap 13 h ago fell
        // at 23:00 yesterday, so the dot is shown.
        at(12)
        fun dot(tapped: Long): Int {
            PushReminderManager.saveWorkoutRedDotClickTime(tapped)
            // The notification is built directly and never posted, so only the dot's visibility is
            // checked.
            return view(FitNotificationService.buildForegroundNotification(app, FitNotificationService.emptyResidentData())).shown(R.id.iv_workout_dot)
        }
        assertEquals(View.INVISIBLE, dot(now - 11 * hourMillis))
        assertEquals(View.VISIBLE, dot(now - 13 * hourMillis))
    }

    @Test
    fun waterBarFillsCupsAndTapCarriesCount() {
        start(mapOf("getCurDrinkCount" to 3L))
        val n = posted(14001)
        val bar = view(n)
        // A count of 3 fills cups 1 to 3. A non-zero count shows fl_cup and hides ll_cup_0.
        assertEquals(List(8) { it < 3 }, bar.filled())
        assertEquals(View.VISIBLE, bar.shown(R.id.fl_cup))
        assertEquals(View.GONE, bar.shown(R.id.ll_cup_0))
        val tap = shadowOf(n!!.contentIntent).savedIntent
        assertEquals(PageType.WATER, tap.getSerializableExtra("push_nav_to"))
        // The tap opens the WATER page and carries the cup count in the other-params bundle.
        assertEquals(3L, tap.getBundleExtra("push_other_params")!!.getLong("key_cur_cup"))
    }

    @Test
    fun waterBarRepostedOnChangeOrForceWhileAllowed() {
        // 9 is more than the eight images, and all eight show as filled.
        val answers = mutableMapOf<String, Any?>("getCurDrinkCount" to 9L)
        val calls = playDart(answers)
        fun repost(yes: Boolean, force: Boolean = false) = expectRepost(14001, yes) { FitNotificationService.refreshWaterNotification(force) }
        repost(true)
        assertEquals(List(8) { true }, view(last).filled())
        repost(false)
        repost(true, force = true)
        // With notifications disabled, even a forced refresh posts nothing and makes no Dart call.
        shadowOf(notificationManager).setNotificationsEnabled(false)
        // With no answer, the count reads as zero: all cups are empty, the zero layout shows, and
        // one fail event is logged.
        answers.clear()
        calls.clear()
        repost(false, force = true)
        assertTrue(calls.toList().none { it.method == "getCurDrinkCount" })
        shadowOf(notificationManager).setNotificationsEnabled(true)
        repost(true)
        val empty = view(last)
        assertEquals(List(8) { false }, empty.filled())
        assertEquals(View.GONE, empty.shown(R.id.fl_cup))
        assertEquals(View.VISIBLE, empty.shown(R.id.ll_cup_0))
        assertEquals(1, count("fit_Android_getfail_fromflutter"))
    }

    @Test
    fun permissionsReportedOncePerDayWhileGranted() {
        ShadowSettings.setCanDrawOverlays(true)
        start(emptyMap())
        // With the overlay permission granted and notifications enabled, each permission is
        // reported exactly once across both foreground runs. The settle confirms that no second
        // event arrives.
        waitUntil { count("fit_float_on") + count("fit_notification_on") == 2 }
        settle(300)
        assertEquals(1, count("fit_float_on"))
        assertEquals(1, count("fit_notification_on"))
        // A report stored 48 h ago is old enough for the next start to report the overlay
        // permission again.
        FitSpUtils.putLong("KEY_ALERT_WINDOW_PERMISSION_REPORT", now - 48 * hourMillis)
        service!!.startCommand(0, 2)
        waitUntil { count("fit_float_on") == 2 }
        ShadowSettings.setCanDrawOverlays(false)
        shadowOf(notificationManager).setNotificationsEnabled(false)
        FitSpUtils.putLong("KEY_ALERT_WINDOW_PERMISSION_REPORT", 0)
        FitSpUtils.putLong("KEY_NOTIFY_PERMISSION_REPORT", 0)
        // With both permissions off, zeroed report times still produce no event.
        service!!.startCommand(0, 3)
        settle(500)
        assertEquals(2, count("fit_float_on"))
        assertEquals(1, count("fit_notification_on"))
    }
}
