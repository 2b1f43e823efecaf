/*
 * Tests the media push path of FitNotifyManager. A check passes gates on install age, time since
 * launch, screen state, the gap since the last media push and each type's hours. It then posts a
 * MediaStyle push on the push channel, with id 1_000_000 plus mediaNotifyId. The private fields
 * powerManager, mediaJob, mediaNotifyId and pushIds are reached by reflection. check restarts the
 * job, joins it and reports whether the last media push time moved. setUp clears notifications and
 * last push times, backdates launch by 11 minutes and install by 48 hours, and puts local time at
 * 9:30, so only the quiz type is due.
 */
package notification

import android.app.Notification
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.FitMyApplication
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain.PushType.*
import com.galsatro.weight.pigeon.PigeonMain.QaData
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import notify.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import push.PushReminderManager
import testutil.*
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MediaPushTest {
    private val hour = 3_600_000L
    private val zone = TimeZone.getDefault()
    private val now get() = System.currentTimeMillis()
    private val qa = QaData.Builder().setTitle("Water has no calories?").setId("q7").build()

    /**
     * get(FitNotifyManager) passes the object instance that owns the field.
     */
    private fun field(name: String) = FitNotifyManager::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(FitNotifyManager)

    /**
     * The interactive state is set on the very PowerManager the manager holds, so its screen gate
     * sees it.
     */
    private fun screen(on: Boolean) = shadowOf(field("powerManager") as PowerManager).setIsInteractive(on)

    private fun ids() = notificationManager.activeNotifications.map { it.id }.toSet()

    /** Runs one media check to its end; true when it chose to send. */
    private fun check(): Boolean {
        val before = PushReminderManager.getLastMediaPushTime()
        FitNotifyManager.restartMediaCheck()
        // Joining the job makes the check finish before the time is compared. A change means it
        // chose to send.
        runBlocking { (field("mediaJob") as Job).join() }
        return PushReminderManager.getLastMediaPushTime() != before
    }

    /** Sends one quiz media push through the check and returns its id once posted. */
    private fun post(fresh: Boolean = true): Int {
        if (fresh) PushReminderManager.saveLastMediaPushTime(0)
        PushReminderManager.saveLastPushTime(0, MEDIA_QUIZ)
        // The id is read before the check, which moves mediaNotifyId on by 20 per push, as
        // keepsFiveMediaPushesCancellingTheOldest shows.
        val id = 1_000_000 + field("mediaNotifyId") as Int
        assertTrue(check())
        // Each round advances the main looper by 600 ms until the posted id appears.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); id in ids() }
        return id
    }

    @Before
    fun setUp() {
        // FitSpUtils' SharedPreferences and the ids stay from earlier tests.
        FitNotifyManager.cancelAllNotifications()
        PushReminderManager.saveLastMediaPushTime(0)
        listOf(MEDIA_KNOWLEDGE, MEDIA_WATER, MEDIA_SPORT, MEDIA_STEP, MEDIA_QUIZ).forEach { PushReminderManager.saveLastPushTime(0, it) }
        // Eleven minutes since launch is past the 10-minute wait. Five minutes is held back in
        // gatesHoldTheCheckBack.
        FitMyApplication.launchTime = now - 11 * 60_000L
        screen(true)
        // A zone whose local time is 9:30, in the quiz window.
        val off = Math.floorMod(9 * hour + hour / 2 - now, 24 * hour)
        TimeZone.setDefault(SimpleTimeZone((if (off > 12 * hour) off - 24 * hour else off).toInt(), "T"))
        playDart(mapOf("getFirstInstallTime" to now - 48 * hour, "getQa" to qa, "getCurDrinkCount" to 2L))
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    @Test
    fun screenOnPostsAMediaStyleQuizPush() {
        val id = 1_000_000 + field("mediaNotifyId") as Int
        Utils.getApp().sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { id in ids() }
        val n = shadowOf(notificationManager).getNotification(id)
        // The template extra names the MediaStyle class.
        assertEquals("android.app.Notification\$MediaStyle", n.extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals("Quick quiz", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(qa.title, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Fit_Channel_Id_Push", n.channelId)
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val tap = shadowOf(n.contentIntent)
        assertEquals(id, tap.requestCode)
        assertEquals(PushHostType.MEDIA, tap.savedIntent.getSerializableExtra("push_host_type"))
        // Quiz actions take request codes id+1 and id+2, answer "true" and "false", and both carry
        // qa id q7.
        assertEquals(listOf(id + 1 to "true", id + 2 to "false"), n.actions.map {
            val p = shadowOf(it.actionIntent)
            val extras = p.savedIntent.getParcelableExtra<Bundle>("push_other_params")!!
            assertEquals("q7", extras.getString("key_qa_id"))
            p.requestCode to extras.getString("key_qa_sel_answer")
        })
        assertTrue("fit_media_show" in loggedEventNames())
        assertTrue(PushReminderManager.getLastMediaPushTime() > 0)
        assertTrue(PushReminderManager.getLastPushTime(MEDIA_QUIZ) > 0)
    }

    @Test
    fun gatesHoldTheCheckBack() {
        // A missing install time and an install 15 minutes ago both hold the check back.
        for (installed in listOf(null, now - 15 * 60_000L)) {
            playDart(mapOf("getFirstInstallTime" to installed))
            assertFalse("install $installed", check())
        }
        playDart(mapOf("getFirstInstallTime" to now - 48 * hour, "getQa" to qa))
        FitMyApplication.launchTime = now - 5 * 60_000L
        assertFalse("launch", check())
        FitMyApplication.launchTime = now - 11 * 60_000L
        screen(false)
        assertFalse("screen off", check())
        screen(true)
        // 3 h between media pushes while notifications are allowed; 1 h with neither permission.
        PushReminderManager.saveLastMediaPushTime(now - 2 * hour)
        assertFalse("gap", check())
        shadowOf(notificationManager).setNotificationsEnabled(false)
        // With notifications disabled and the overlay permission off by default, the 1 h gap
        // applies, so the push 2 h after the last one goes out.
        post(fresh = false)
    }

    @Test
    fun eachTypeHasItsHoursAndActions() = runBlocking {
        val types = mapOf(
            WaterMediaMsg() to listOf(8, 10, 12, 14, 16), PlanSportMediaMsg() to listOf(18), MediaStepMsg() to listOf(20),
            KnowledgeMediaMsg() to listOf(17, 19, 21, 22), QuizMediaMsg() to listOf(9, 11, 13, 15),
        )
        val d = R.drawable.push_details
        val icons = listOf(listOf(R.drawable.push_add), listOf(R.drawable.push_start), listOf(d), listOf(d),
            listOf(R.drawable.push_true, R.drawable.push_false))
        types.entries.forEachIndexed { i, (msg, hours) ->
            for (h in 0..23) assertEquals("${msg.pushType} $h", h in hours, msg.shouldSend(now, h * hour, 0, false, false))
            PushReminderManager.saveLastPushTime(now - hour / 2, msg.pushType)
            // A push of the same type half an hour ago holds back even its first hour.
            assertFalse(msg.shouldSend(now, hours[0] * hour, 0, false, false))
            val actions = msg.buildActions(msg, msg.createMsgData(null), 1_000_040)
            assertEquals(icons[i], actions.map { it.iconRes })
            actions.forEachIndexed { j, a ->
                val p = shadowOf(a.pendingIntent)
                // Quiz actions use the push id plus 1 and 2, and the other types use the push id
                // itself.
                assertEquals(1_000_040 + if (msg is QuizMediaMsg) j + 1 else 0, p.requestCode)
                assertEquals(1_000_040, p.savedIntent.getIntExtra("push_id", 0))
                assertEquals("${msg.pushType}", PushHostType.MEDIA, p.savedIntent.getSerializableExtra("push_host_type"))
            }
        }
    }

    @Test
    fun eachTypeFillsItsText() = runBlocking {
        val app = Utils.getApp()
        val m = PushReminderManager
        // The texts are picked at random, so each check runs ten times.
        repeat(10) {
            val k = KnowledgeMediaMsg().createMsgData(null)
            assertTrue(listOf(m.fitKnowledgeTitles to m.fitKnowledgeTexts, m.recipeKnowledgeTitles to m.recipeKnowledgeTexts,
                m.waterKnowledgeTitles to m.waterKnowledgeTexts).any { (t, x) -> t.indices.any { t[it] == k.title && x[it] == k.content } })
            assertEquals(k.content, k.bundle!!.getString("key_push_content"))
            val s = PlanSportMediaMsg().createMsgData(null)
            assertTrue(m.allTitleIds.indices.any { s.title == app.getString(m.allTitleIds[it]) && s.content == app.getString(m.allTextIds[it]) })
            val st = MediaStepMsg().createMsgData(null)
            val steps = m.stepContent.contentIds.map(app::getString)
            // One of the title and the content is "Tap for details", and the other comes from
            // stepContent.
            assertTrue(setOf(st.title, st.content).let { "Tap for details" in it && it.any { t -> t in steps } })
        }
        val fails = { loggedEventNames().count { it == "fit_Android_getfail_fromflutter" } }
        val w = WaterMediaMsg()
        // Dart reports 2 cups drunk, so the title names cup 3.
        assertTrue(w.createMsgData(null).title.endsWith("time for cup 3"))
        assertEquals("Water reminder", w.createMsgData(null).content)
        val q = QuizMediaMsg().createMsgData(null)
        assertEquals(listOf("Quick quiz", qa.title, "q7"), listOf(q.title, q.content, q.bundle!!.getString("key_qa_id")))
        val failed = fails()
        // With no Dart answers, the water title falls back to the first-cup string and the quiz
        // gets empty content and id "0". Each of these two logs one fail event.
        playDart(emptyMap())
        assertEquals(app.getString(R.string.fit_media_txt_waterfirstcup), w.createMsgData(null).title)
        val q0 = QuizMediaMsg().createMsgData(null)
        assertEquals(listOf("", "0"), listOf(q0.content, q0.bundle!!.getString("key_qa_id")))
        assertEquals(failed + 2, fails())
    }

    @Test
    fun keepsFiveMediaPushesCancellingTheOldest() {
        val sent = List(6) { post() }
        // Each post's id is 20 above the one before.
        assertEquals(List(6) { sent[0] + 20 * it }, sent)
        // Only five remain: the sixth post cancelled the first.
        assertEquals(sent.drop(1).toSet(), ids().filter { it >= 1_000_000 }.toSet())
    }

    @Test
    fun clearingCancelsTrackedAndHeadUpPushes() {
        val other = ids() + 777
        val n = Notification.Builder(Utils.getApp(), "Fit_Channel_Id_Push").setSmallIcon(R.drawable.ic_notice).build()
        // Head-up pushes use their type's base id. cancelAllNotifications leaves them, but
        // clearAll removes them. Id 777 and any ids present before the test survive both.
        val headUp = listOf(SPORT_TIP, DIET_TIPS, WATER_TIP, STEP, INTERACTIVE, INSIGHT).map { MsgData.baseIdOf(it) }
        (headUp + 777).forEach { notificationManager.notify(it, n) }
        val a = post()
        val b = post()
        // Cancelling one tracked push removes only that id.
        FitNotifyManager.cancelNotification(Utils.getApp(), a)
        assertEquals(other + headUp + b, ids())
        FitNotifyManager.cancelAllNotifications()
        assertEquals(other + headUp, ids())
        // After cancelling all, the tracked id list is empty.
        assertEquals(emptyList<Int>(), field("pushIds"))
        post()
        FitNotifyManager.clearAll()
        assertEquals(other, ids())
    }
}
