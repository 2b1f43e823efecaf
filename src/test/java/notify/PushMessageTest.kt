/*
 * Tests each timed message type on its own: when shouldSend says yes, and what content and layouts
 * it builds. at calls shouldSend with a fixed now, an hour of the day and a shared last-push time
 * of 0. That leaves only the type's own stored push time, click time and daily count, set through
 * PushReminderManager, to decide its gaps and caps. at records nothing, so only sentAgo and count
 * move a type toward its limits. Content tests answer the Dart side with playDart and read the
 * MsgData that comes back, while reset wipes the per-type records, which outlast one test.
 */
package notify

import analytics.FitSpUtils
import analytics.FlutterPrefs
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain.FitResidentData
import com.galsatro.weight.pigeon.PigeonMain.PushType
import com.galsatro.weight.pigeon.PigeonMain.QaData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import push.PushReminderManager as P
import testutil.loggedEventNames
import testutil.playDart
import java.util.Locale

/** Each timed message's shouldSend rules and content, as FitNotifyManager calls them. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val H = 3_600_000L
    /**
     * Fixed once per test, so sentAgo and every at call measure from the same instant.
     */
    private val now = System.currentTimeMillis()

    /** shouldSend as the check calls it: (now, ms since local midnight, last push, overlay, notifications). */
    private fun PushMsgBase.at(h: Double, float: Boolean = false, notif: Boolean = true) =
        runBlocking { shouldSend(now, (h * H).toLong(), 0L, float, notif) }
    private fun PushMsgBase.hours(vararg h: Double) = h.map { at(it) }
    /**
     * Stores only this type's push time, leaving the shared time untouched.
     */
    private fun PushMsgBase.sentAgo(min: Int) = P.saveLastPushTime(now - min * 60_000L, pushType)
    private fun PushMsgBase.count(n: Int) = repeat(n) { P.saveDailyPushCount(pushType) }
    private fun s(id: Int) = Utils.getApp().getString(id)
    private fun data(m: PushMsgBase) = runBlocking { m.createMsgData(null) }

    @Before
    fun reset() {
        for (t in PushType.values()) {
            P.saveLastPushTime(0, t)
            P.saveLastPushClickTime(0, t)
            FitSpUtils.putString("KEY_LAST_DATE_PUSH_COUNT_$t", "")
        }
    }

    @Test
    fun sportKnowledge1() = with(SportKnowledge1Msg()) {
        // Open at every hour.
        assertEquals(listOf(true, true), hours(0.0, 23.99))
        // Takes no float window, so without notifications it cannot send.
        assertFalse(at(12.0, notif = false))
        // A push 59 minutes ago blocks and one 61 minutes ago passes, so the gap is one hour;
        // three pushes today still allow a send.
        sentAgo(59); assertFalse(at(12.0))
        sentAgo(61); count(3); assertTrue(at(12.0))
        // A fourth push today stops it.
        count(1); assertFalse(at(12.0))
    }

    @Test
    fun sportTip() = with(SportTipMsg()) {
        // The window runs from 17:00 inclusive to 21:00 exclusive.
        assertEquals(listOf(false, true, true, false), hours(16.99, 17.0, 20.99, 21.0))
        sentAgo(59); assertFalse(at(18.0))
        sentAgo(61)
        // A click just now blocks it even past the gap.
        P.saveLastPushClickTime(now, pushType); assertFalse(at(18.0))
        P.saveLastPushClickTime(0, pushType)
        // After one push today, having both the overlay and notifications makes it decline, yet
        // notifications alone still send.
        count(1); assertFalse(at(18.0, float = true)); assertTrue(at(18.0))
        // Three pushes today stop it.
        count(2); assertFalse(at(18.0))
    }

    @Test
    fun dietGenerate() = with(DietGenerateMsg()) {
        // The window runs from 6:00 to 10:00, with the end excluded; a push just now blocks.
        assertEquals(listOf(false, true, true, false), hours(5.99, 6.0, 9.99, 10.0))
        sentAgo(0); assertFalse(at(7.0))
    }

    @Test
    fun dietTips() = with(DietTipsMsg()) {
        assertEquals(listOf(true, true), hours(0.0, 23.99))
        assertFalse(at(12.0, notif = false))
        sentAgo(59); assertFalse(at(12.0))
        // With a one-hour gap, four pushes today still send and a fifth stops it.
        sentAgo(61); count(4); assertTrue(at(12.0))
        count(1); assertFalse(at(12.0))
    }

    @Test
    fun waterKnowledge() = with(WaterKnowledgeMsg()) {
        // The window runs from 10:00 to 22:00.
        assertEquals(listOf(false, true, true, false), hours(9.99, 10.0, 21.99, 22.0))
        assertFalse(at(12.0, notif = false))
        sentAgo(59); assertFalse(at(12.0))
        // Seven pushes today still send and an eighth stops it.
        sentAgo(61); count(7); assertTrue(at(12.0))
        count(1); assertFalse(at(12.0))
    }

    @Test
    fun waterTip() = with(WaterTipMsg()) {
        assertEquals(listOf(false, true, true, false), hours(9.99, 10.0, 21.99, 22.0))
        // 8:00 is outside the window, with or without the overlay.
        assertFalse(at(8.0, float = true))
        // At 119 minutes, notifications alone are refused while the overlay passes, so the
        // two-hour gap binds only the notification route.
        sentAgo(119); assertFalse(at(12.0)); assertTrue(at(12.0, float = true))
        sentAgo(121); assertTrue(at(12.0))
        // After one push today the overlay route closes, while notifications keep sending until
        // four pushes today stop them.
        count(1); assertFalse(at(12.0, float = true))
        count(2); assertTrue(at(12.0))
        count(1); assertFalse(at(12.0))
    }

    @Test
    fun step() = with(StepMsg()) {
        // The window runs from 19:00 to the end of the day.
        assertEquals(listOf(false, true, true), hours(18.99, 19.0, 23.99))
        assertFalse(at(20.0, notif = false))
        sentAgo(0); assertFalse(at(20.0))
    }

    @Test
    fun interactive() = with(InteractiveMsg()) {
        // The window runs from 8:00 to 23:00, with a two-hour gap.
        assertEquals(listOf(false, true, true, false), hours(7.99, 8.0, 22.99, 23.0))
        sentAgo(119); assertFalse(at(12.0))
        sentAgo(121); count(2); assertTrue(at(12.0)); assertFalse(at(12.0, notif = false))
        // Three pushes today still send and a fourth stops it; notifications stay required
        // throughout.
        count(1); assertTrue(at(12.0))
        count(1); assertFalse(at(12.0))
    }

    @Test
    fun insight() = with(InsightMsg()) {
        assertEquals(listOf(true, true), hours(0.0, 23.99))
        // 61 minutes is enough of a gap here, but notifications are required.
        sentAgo(61); assertTrue(at(12.0)); assertFalse(at(12.0, notif = false))
        sentAgo(121); count(2); assertFalse(at(12.0, notif = false)); assertTrue(at(12.0))
        // Four pushes today stop it.
        count(2); assertFalse(at(12.0))
        // Clears today's count so that the cap cannot hide the locale rule tested next.
        FitSpUtils.putString("KEY_LAST_DATE_PUSH_COUNT_INSIGHT", "")
        val locale = Locale.getDefault()
        // Reflection reaches the private store the Dart side writes; its keys carry the
        // shared_preferences plugin's "flutter." prefix.
        val prefs = FlutterPrefs::class.java.getDeclaredMethod("getPrefs").apply { isAccessible = true }.invoke(FlutterPrefs) as SharedPreferences
        Locale.setDefault(Locale("es"))
        try {
            // With the key absent the install counts as organic, so a Spanish locale blocks.
            assertFalse(at(12.0)) // organic install in a Latin language
            prefs.edit().putBoolean("flutter.key_is_organic", false).commit()
            assertTrue(at(12.0))
        } finally {
            Locale.setDefault(locale)
            // Restored in finally so that a failed assert leaves neither the locale nor the flag
            // behind.
            prefs.edit().remove("flutter.key_is_organic").commit()
        }
    }

    @Test
    fun floatAllowedOnlyForSomeTypes() {
        val all = listOf(SportKnowledge1Msg(), SportTipMsg(), DietGenerateMsg(), DietTipsMsg(), WaterKnowledgeMsg(), WaterTipMsg(), StepMsg(), InteractiveMsg(), InsightMsg())
        // The letters follow the list order: with both routes available, only SportTip,
        // DietGenerate and WaterTip take the float window.
        assertEquals("FTTFFTFFF", all.joinToString("") { if (it.allowsFloat(true, true)) "T" else "F" })
        // With notifications off, Interactive and Insight take it as well.
        assertEquals("FTTFFTFTT", all.joinToString("") { if (it.allowsFloat(true, false)) "T" else "F" })
    }

    @Test
    fun contentPairsTitleWithTextAndUsesTheDartSide() {
        // The returned calls are kept to check the argument of the image request later.
        val calls = playDart(mapOf(
            "getRandomPushImgPath" to "/p.png",
            "getQa" to QaData.Builder().setTitle("Q?").setId("q7").build(),
            "getRandomPushInsight" to mapOf("title" to "T", "id" to "i9", "image" to "/i.png", "isVideo" to "true"),
        ))
        // The pick is random, so it is repeated eight times; the title's index must select the
        // matching text, so the two lists must stay aligned.
        fun paired(m: PushMsgBase, titles: List<String>, texts: List<String>, btn: Int, img: String = "/p.png") = repeat(8) {
            val d = data(m)
            val i = titles.indexOf(d.title)
            assertTrue(d.title, i >= 0)
            assertEquals(texts[i], d.content)
            assertEquals(img, d.imgPath)
            assertEquals(s(btn), d.bundle!!.getString(MsgData.KEY_BTN))
            // These keys are optional, but when present they must repeat the title and content.
            d.bundle!!.getString("key_push_title")?.let { assertEquals(d.title, it); assertEquals(d.content, d.bundle!!.getString("key_push_content")) }
            // When present, the sub key must open the lowercased title, followed by a space.
            d.bundle!!.getString("key_push_sub")?.let { assertTrue(d.title.lowercase().startsWith("$it ")) }
        }
        val more = R.string.fit_push_btn_seemore
        paired(SportKnowledge1Msg(), P.fitKnowledgeTitles, P.fitKnowledgeTexts, more)
        paired(SportTipMsg(), P.allTitleIds.map(::s), P.allTextIds.map(::s), R.string.fit_common_btn_start)
        paired(DietGenerateMsg(), P.recipeReminderTitleIds.map(::s), P.recipeReminderTextIds.map(::s), R.string.fit_push_btn_viewrecipes)
        paired(DietTipsMsg(), P.recipeKnowledgeTitles, P.recipeKnowledgeTexts, more)
        paired(WaterKnowledgeMsg(), P.waterKnowledgeTitles, P.waterKnowledgeTexts, more)
        // WaterTip uses no image, so its path is empty.
        paired(WaterTipMsg(), P.waterGuideTitleIds.map(::s), P.waterGuideContent.contentIds.map(::s), R.string.fit_drink_btn_drink, "")
        val step = data(StepMsg())
        assertEquals(s(R.string.fit_push_step_title), step.title)
        assertTrue(step.content in P.stepContent.contentIds.map(::s))
        assertEquals(listOf(R.mipmap.ic_launcher, "/p.png", s(R.string.fit_common_btn_go)), listOf(step.appIconId, step.imgPath, step.bundle!!.getString("KEY_BTN")))
        // The image request carries STEP's ordinal as a Long.
        assertEquals(PushType.STEP.ordinal.toLong(), calls.last { it.method == "getRandomPushImgPath" }.arguments)
        val qa = data(InteractiveMsg())
        assertEquals(listOf(s(R.string.fit_push_title_torf), "Q?", "q7", s(R.string.fit_common_btn_torf)), listOf(qa.title, qa.content, qa.bundle!!.getString("key_qa_id"), qa.bundle!!.getString("KEY_BTN")))
        val ins = data(InsightMsg())
        assertEquals(listOf("T", s(R.string.fit_push_insight_text), "/i.png", "true", "i9"), listOf(ins.title, ins.content, ins.imgPath, ins.bundle!!.getString("KEY_IS_VIDEO"), ins.bundle!!.getString("key_insight_id")))
        // Every answer was given, so no fallback logged a failure.
        assertFalse("fit_Android_getfail_fromflutter" in loggedEventNames())
    }

    @Test
    fun contentFallsBackWhenDartAnswersNull() {
        // The resident bar's answers are given so that only these three fallbacks log a failure.
        playDart(mapOf("getCurDrinkCount" to 1L, "queryResidentData" to FitResidentData.Builder().setWorkout(0.0).setWorkoutDot(false).setSteps(0).setCups(0).build()))
        // A null image path becomes "".
        assertEquals("", data(SportKnowledge1Msg()).imgPath)
        val qa = data(InteractiveMsg())
        // A null question gives empty content and the id "0".
        assertEquals(listOf("", "0"), listOf(qa.content, qa.bundle!!.getString("key_qa_id")))
        val ins = data(InsightMsg())
        // A null insight gives empty text fields and "false" for video.
        assertEquals(listOf("", "", "false", ""), listOf(ins.title, ins.imgPath, ins.bundle!!.getString("KEY_IS_VIDEO"), ins.bundle!!.getString("key_insight_id")))
        assertEquals(3, loggedEventNames().count { it == "fit_Android_getfail_fromflutter" })
    }

    @Test
    fun eachMessageBuildsItsLayouts() {
        val l = R.layout::class.java
        // Layout ids are looked up by field name on R.layout.
        fun id(n: String) = l.getField(n).getInt(null)
        mapOf(
            SportKnowledge1Msg() to "2 12_normal_style2", SportTipMsg() to "1 12_normal_style1", DietGenerateMsg() to "1 -",
            DietTipsMsg() to "3 12_normal_style2", WaterKnowledgeMsg() to "5 12_normal_style2", WaterTipMsg() to "5 -",
            StepMsg() to "1 -", InteractiveMsg() to "7 12_normal_style7", InsightMsg() to "6 12_normal_style6",
        ).forEach { (m, want) ->
            val v = m.buildNotification(data(m))
            // "2 12_normal_style2" expects notification_normal_style2 and
            // notification_12_normal_style2.
            val (normal, headUp) = want.split(" ")
            assertEquals(id("notification_normal_style$normal"), v.getViews().layoutId)
            // "-" means the message builds no head-up views.
            assertEquals(if (headUp == "-") null else id("notification_$headUp"), v.getHeadUpViews()?.layoutId)
        }
    }
}
