/*
 * Checks what FitMainActivity does with the intent a push tap delivers. A sport tip tap records
 * today's click time and holds further sport tips back for that day. A resident bar tap on the
 * plan page records the workout dot click and reposts bar 12001 without the dot. A media tap
 * cancels its notification and removes its id from FitNotifyManager's private pushIds. Before each
 * test, the click times, the last sport tip push time and its daily count are zeroed because they
 * persist across tests in the process.
 */
package com.galsatro.weight

import analytics.FitSpUtils
import analytics.hourMillis
import android.app.Notification
import android.widget.FrameLayout
import com.blankj.utilcode.util.TimeUtils
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import kotlinx.coroutines.runBlocking
import notification.FitNotifyManager
import notification.PushHostType
import notify.KnowledgeMediaMsg
import notify.SportTipMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.PushReminderManager
import testutil.notificationManager
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class FitMainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun noTapsYet() {
        // FitSpUtils' store and PushReminderManager outlive a test in this JVM.
        for (t in listOf(null, PushType.SPORT_TIP, PushType.RESIDENT)) PushReminderManager.saveLastPushClickTime(0, t)
        // The last push time and daily count are zeroed as well, so the first shouldSend call in a
        // test isn't held back by pushes sent earlier.
        PushReminderManager.saveLastPushTime(0, PushType.SPORT_TIP)
        FitSpUtils.putString("KEY_LAST_DATE_PUSH_COUNT_SPORT_TIP", "")
        PushReminderManager.saveWorkoutRedDotClickTime(0)
    }

    @Test
    fun tappedPushSavesClickTimeAndSportTipSkipsThatDay() {
        val msg = SportTipMsg()
        val now = System.currentTimeMillis()
        // The second argument places the check at 18:00. The same call is made before and after
        // the tap, so the click time is the only thing that changes between them.
        fun sends() = runBlocking { msg.shouldSend(now, 18 * hourMillis, now, true, true) }
        assertTrue(sends())
        val tap = FitNotifyManager.createIntent(app, msg, MsgData(msg, "t", "c", 0, "", null))
        Robolectric.buildActivity(FitMainActivity::class.java, tap).setup()
        assertTrue(TimeUtils.isToday(PushReminderManager.getLastPushClickTime(PushType.SPORT_TIP)))
        assertFalse(sends())
    }

    @Test
    fun residentWorkoutTapHidesTheDot() {
        // The activity is started with the intent the resident bar's PendingIntent carries, which
        // is the intent a real tap on the bar would deliver.
        fun tap(to: PageType) = Robolectric.buildActivity(FitMainActivity::class.java,
            shadowOf(FitNotificationService.buildPendingIntent(app, PushType.RESIDENT, to, 1)).savedIntent).setup()
        tap(PageType.STEP)
        assertTrue(TimeUtils.isToday(PushReminderManager.getLastPushClickTime(PushType.RESIDENT)))
        // A tap on the STEP page records the resident click but leaves the workout dot click time
        // at 0. Only the ALL_PLAN tap sets it.
        assertEquals(0L, PushReminderManager.getWorkoutRedDotClickTime())
        tap(PageType.ALL_PLAN)
        assertTrue(TimeUtils.isToday(PushReminderManager.getWorkoutRedDotClickTime()))
        // The bar is reposted asynchronously after the tap, so the test waits for notification
        // 12001 before inflating it.
        waitUntil { shadowOf(notificationManager).getNotification(12001) != null }
        val bar = shadowOf(notificationManager).getNotification(12001).contentView.apply(app, FrameLayout(app))
        assertEquals(android.view.View.INVISIBLE, bar.findViewById<android.view.View>(R.id.iv_workout_dot).visibility)
    }

    @Test
    fun mediaTapCancelsAndForgetsTheNotification() {
        val screen = Robolectric.buildActivity(FitMainActivity::class.java).setup()
        assertEquals(0L, PushReminderManager.getLastPushClickTime(null))
        // The id lies in the media range above 1_000_000 used by FitNotifyManager.
        val id = 1_000_020
        notificationManager.notify(id, Notification.Builder(app, "Fit_Channel_Id_Push").setSmallIcon(R.drawable.ic_notice).build())
        @Suppress("UNCHECKED_CAST")
        val pushIds = FitNotifyManager::class.java.getDeclaredField("pushIds").apply { isAccessible = true }.get(null) as MutableList<Int>
        pushIds.add(id)
        val msg = KnowledgeMediaMsg()
        // newIntent delivers the tap to the already-resumed activity. The MEDIA host type is what
        // marks it as a media push tap.
        screen.newIntent(FitNotifyManager.createIntent(app, msg, MsgData(msg, "t", "c", 0, "", null), id)
            .putExtra("push_host_type", PushHostType.MEDIA))
        assertNull(shadowOf(notificationManager).getNotification(id))
        assertFalse(id in pushIds)
    }
}
