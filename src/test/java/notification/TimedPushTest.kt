/*
 * Drives FitNotifyManager's timed check from end to end under Robolectric. The Dart side is
 * answered by playDart, and the clock is moved by swapping the JVM's default time zone. Private
 * statics of FitNotifyManager are reached by reflection: pushCount shows that a push was displayed
 * and lifts the cap, checkJob is joined so that each check ends before asserting, and the power
 * and keyguard managers are the ones the gates read. check reports a push by comparing the shared
 * last-push time before and after it. shown then clears that time and the count, so the next check
 * starts open.
 */
package notification

import analytics.DayTimeUtils
import analytics.FitSpUtils
import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.FitMainActivity
import com.galsatro.weight.FlutterEngineHolder
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.pigeon.PigeonMain.PushType
import com.galsatro.weight.pigeon.PigeonMain.PushType.*
import com.galsatro.weight.pigeon.PigeonMain.QaData
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import push.PushReminderManager
import testutil.*
import java.util.Calendar
import java.util.Calendar.*
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

/** Timed pushes through FitNotifyManager's check, and the float window. */
@RunWith(RobolectricTestRunner::class)
class TimedPushTest {
    /**
     * Captured at construction, before any test changes the default, so tearDown can restore the
     * JVM-wide zone; without it, later test classes would run on a shifted clock.
     */
    private val zone = TimeZone.getDefault()
    /**
     * A getter, so every read gives the current time rather than one fixed at construction.
     */
    private val now get() = System.currentTimeMillis()
    private val nm get() = shadowOf(notificationManager)

    /**
     * Read and written with a null receiver, so each named field must be static on
     * FitNotifyManager.
     */
    private fun f(name: String) = FitNotifyManager::class.java.getDeclaredField(name).apply { isAccessible = true }
    /**
     * A value of 5 stops a check (eachGateStopsTheCheck), and 0 lets one through.
     */
    private var pushCount: Int
        get() = f("pushCount").getInt(null)
        set(v) = f("pushCount").setInt(null, v)
    /**
     * Taken from FitNotifyManager's own fields, so the shadow states set here are the ones its
     * gates read.
     */
    private val power get() = shadowOf(f("powerManager").get(null) as PowerManager)
    private val keyguard get() = shadowOf(f("keyguardManager").get(null) as KeyguardManager)

    /** A fixed zone (no summer time) where the local time is now h:30. */
    private fun atHour(h: Int) {
        val day = 86_400_000L
        // The offset is (target − now mod day) mod day. With UTC at 10:00 and h = 19, this gives
        // 19:30 − 10:00 = 9.5 h. With h = 7 the difference is −2.5 h, which the positive mod turns
        // into 21.5 h.
        var off = ((h * 60 + 30) * 60_000L - now % day).mod(day)
        // Pulls the offset into −12 h..+12 h, so 21.5 h becomes −2.5 h; at most 43,200,000 ms, it
        // fits the Int passed on.
        if (off > day / 2) off -= day
        TimeZone.setDefault(SimpleTimeZone(off.toInt(), "T"))
    }

    /** One check, joined; true when it pushed (the shared last-push time moved). */
    private fun check(): Boolean {
        // Every push moves the shared time, whatever its type, so comparing it before and after
        // tells whether this check pushed.
        val before = PushReminderManager.getLastPushTime()
        (f("unlockDelay").get(null) as AtomicBoolean).set(false)
        // The check runs asynchronously. Joining checkJob below makes the result visible to the
        // asserts, but the display can still be pending, which is why shown waits.
        FitNotifyManager.checkNotificationInScope()
        runBlocking { (f("checkJob").get(null) as Job).join() }
        return PushReminderManager.getLastPushTime() != before
    }

    /** After a push: waits for it to be shown, then opens the 3-minute gap and the cap again. */
    private fun shown() {
        waitUntil { pushCount > 0 }
        // Resetting to 0 keeps the cap (5 blocks) from building up over eight pushes, and zeroing
        // the shared time clears the gap, which eachGateStopsTheCheck puts between 170 s and 190
        // s.
        pushCount = 0
        PushReminderManager.saveLastPushTime(0)
    }

    /**
     * For example, "logEvent fit_push_show {push_type=STEP}" gives "STEP}" after "=", which is
     * trimmed to "STEP"; this relies on the event having one parameter.
     */
    private fun shownTypes() = loggedEvents().filter { it.startsWith("logEvent fit_push_show") }.map { it.substringAfter("=").trim('}') }

    /**
     * Only views holding notification_id_title are kept, so the activity's own windows in the same
     * window manager are not counted.
     */
    private val floatViews
        get() = Shadow.extract<ShadowWindowManagerImpl>(Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .views.filter { it.findViewById<View>(R.id.notification_id_title) != null }

    @Before
    fun setUp() {
        (f("periodicTask").get(null) as Future<*>?)?.cancel(true)
        // Clears per-type push and click times and empties each daily-count string, which reads as
        // zero pushes today.
        for (t in PushType.values()) {
            PushReminderManager.saveLastPushTime(0, t)
            PushReminderManager.saveLastPushClickTime(0, t)
            FitSpUtils.putString("KEY_LAST_DATE_PUSH_COUNT_$t", "")
        }
        PushReminderManager.saveLastPushTime(0)
        pushCount = 0
        // Screen on and unlocked, so these gates pass unless a test flips them.
        power.setIsInteractive(true)
        keyguard.setKeyguardLocked(false)
        // An install two days back passes the install-age gate, which eachGateStopsTheCheck places
        // between 9 and 11 minutes; getQa feeds the interactive message.
        playDart(mapOf("getFirstInstallTime" to now - 2 * 86_400_000L, "getQa" to QaData.Builder().setTitle("Q?").setId("q7").build()))
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
    }

    @Test
    fun checksSendOnePushEachInPriorityOrder() {
        // 19:30 lies in every window but DietGenerate's 6–10, so the eight listed types can each
        // push, one per check.
        atHour(19)
        goBackground()
        val order = listOf(SPORT_KNOWLEDGE1, WATER_TIP, SPORT_TIP, DIET_TIPS, WATER_KNOWLEDGE, INSIGHT, STEP, INTERACTIVE)
        for (t in order) {
            assertTrue(check())
            // Without this, the shared gap would block the next check in the loop.
            shown()
        }
        assertEquals(order.map { it.name }, shownTypes())
        // Every type has just pushed inside its own gap, so a ninth check has nothing to send even
        // with the shared gap and cap opened.
        assertFalse(check())
        // Notifications are posted under their type's ordinal × 1000.
        val n = nm.getNotification(INTERACTIVE.ordinal * 1000)
        assertEquals("Fit_Channel_Id_Push", n.channelId)
        // Inflating the RemoteViews into a throwaway parent is how the posted text is read back.
        val v = n.contentView.apply(Utils.getApp(), FrameLayout(Utils.getApp()))
        assertEquals("Q?", v.findViewById<TextView>(R.id.notification_id_content).text.toString())
        // savedIntent is the intent a tap would fire; its extras carry the type and the question
        // id given by getQa in setUp.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(INTERACTIVE, tap.getSerializableExtra("push_nav_from"))
        assertEquals("q7", tap.getBundleExtra("push_other_params")!!.getString("key_qa_id"))
    }

    /** The windows are local hours: the day time must follow the wall clock in summer time too. */
    @Test
    fun dayMillisFollowsDaylightSaving() {
        // first throws if neither zone is in summer time at this moment.
        TimeZone.setDefault(listOf("Europe/Berlin", "Australia/Sydney").map(TimeZone::getTimeZone).first { it.inDaylightTime(Date()) })
        val c = Calendar.getInstance()
        // Wall-clock milliseconds since local midnight; for example, 14:05:30.250 gives
        // 50,730,250.
        val wall = ((c[HOUR_OF_DAY] * 60 + c[MINUTE]) * 60 + c[SECOND]) * 1000L + c[MILLISECOND]
        // The one-minute tolerance absorbs time passing between the reads, while an hour's
        // summer-time error of 3,600,000 fails.
        assertEquals(wall.toDouble(), DayTimeUtils.currentDayMillis().toDouble(), 60_000.0)
    }

    @Test
    fun eachGateStopsTheCheck() {
        atHour(7)
        // setup leaves the activity resumed, so the foreground gate is closed.
        val screen = Robolectric.buildActivity(FitMainActivity::class.java).setup()
        assertFalse(check()) // app in the foreground
        screen.pause().stop()
        val engine = FlutterEngineHolder.engine
        // Restored in finally, so playDart and later tests still find an engine.
        FlutterEngineHolder.engine = null
        try {
            assertFalse(check()) // Dart main not run
        } finally {
            FlutterEngineHolder.engine = engine
        }
        // Replacing the handler with no answers makes getFirstInstallTime answer null, which
        // blocks the check and logs the failure event.
        playDart(emptyMap())
        assertFalse(check()) // install time unknown
        assertTrue("fit_Android_getfail_fromflutter" in loggedEventNames())
        playDart(mapOf("getFirstInstallTime" to now - 9 * 60_000L))
        assertFalse(check())
        playDart(mapOf("getFirstInstallTime" to now - 11 * 60_000L))
        // Overlay permission is not granted in this test, so with notifications off neither route
        // remains.
        nm.setNotificationsEnabled(false)
        assertFalse(check()) // neither notifications nor overlay
        nm.setNotificationsEnabled(true)
        PushReminderManager.saveLastPushTime(now - 170_000)
        assertFalse(check())
        PushReminderManager.saveLastPushTime(now - 190_000)
        keyguard.setKeyguardLocked(true)
        assertFalse(check())
        keyguard.setKeyguardLocked(false)
        power.setIsInteractive(false)
        assertFalse(check())
        power.setIsInteractive(true)
        pushCount = 5
        assertFalse(check())
        pushCount = 0
        // With every gate open, the first type in priority order pushes.
        assertTrue(check())
        shown()
        assertTrue(check()) // DietGenerate's 6-10 window puts it ahead of DietTips
        shown()
        assertEquals(listOf("SPORT_KNOWLEDGE1", "DIET_GENERATE"), shownTypes())
    }

    @Test
    fun floatWindowShowsInsteadOfNotificationAndClearAllRemovesIt() {
        atHour(19)
        goBackground()
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(check()) // SportKnowledge1 does not allow the float window
        shown()
        // The first push went out as a notification, since that type takes no float window.
        assertNotNull(nm.getNotification(0))
        assertTrue(floatViews.isEmpty())
        // With notifications off, the float window is WaterTip's only route.
        nm.setNotificationsEnabled(false)
        assertTrue(check()) // WaterTip allows it
        // Both the view and the count arrive after the check, so the test polls for them.
        waitUntil { floatViews.isNotEmpty() && pushCount > 0 }
        val title = floatViews.single().findViewById<TextView>(R.id.notification_id_title).text
        assertTrue(title.startsWith("Water guide title"))
        // No notification under WAKEUP_WATER's id, so the float window replaced the notification
        // instead of adding to it.
        assertNull(nm.getNotification(WAKEUP_WATER.ordinal * 1000))
        // The float push logs no fit_push_show, so only the first push is listed.
        assertEquals(listOf("SPORT_KNOWLEDGE1"), shownTypes())
        FitNotifyManager.clearAll()
        // Removal finishes after clearAll returns, hence the wait.
        waitUntil { floatViews.isEmpty() }
    }
}
