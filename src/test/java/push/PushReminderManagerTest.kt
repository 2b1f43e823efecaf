/*
 * Tests PushReminderManager's stored times and daily counts, which messages read to decide their
 * gaps and caps. Push times are kept per type, as one shared time, and as a separate media time,
 * while click times are kept per type with null as its own key. A daily count is stored as
 * "date:count" under a per-type key, and a date other than today reads as zero.
 */
package push

import analytics.FitSpUtils
import com.blankj.utilcode.util.TimeUtils
import com.galsatro.weight.pigeon.PigeonMain.PushType.*
import notify.KnowledgeMediaMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushReminderManagerTest {
    private val p = PushReminderManager

    @Test
    fun aSentMessageRecordsItsTypesTime() {
        val msg = KnowledgeMediaMsg()
        p.saveLastPushTime(0, MEDIA_KNOWLEDGE)
        // A stored time of 0 leaves the message ready.
        assertTrue(msg.isReady())
        val now = System.currentTimeMillis()
        // runAndTrack stamps the given time as MEDIA_KNOWLEDGE's last push.
        msg.runAndTrack(now) {}
        assertEquals(now, p.getLastPushTime(MEDIA_KNOWLEDGE))
        assertFalse(msg.isReady())
        // The distance is the given time minus the stamp: (now + 1000) − now = 1000.
        assertEquals(1000L, msg.distanceFromLast(now + 1000))
    }

    @Test
    fun timesAreKeptPerTypeSharedClickedAndMedia() {
        // FitSpUtils' fallback store lives as long as the JVM: reset what other tests may have set.
        p.saveLastPushTime(0, STEP)
        p.saveLastPushClickTime(0, SPORT_TIP)
        p.saveLastPushTime(5, SPORT_TIP)
        p.saveLastPushTime(7)
        p.saveLastPushClickTime(9, STEP)
        p.saveLastPushClickTime(11, null)
        p.saveLastMediaPushTime(13)
        // STEP has a click time of 9 yet a push time of 0, so clicks and pushes are stored apart,
        // and null keeps its own click time.
        assertEquals(listOf(5L, 7L, 0L, 9L, 11L, 0L, 13L), listOf(
            p.getLastPushTime(SPORT_TIP), p.getLastPushTime(), p.getLastPushTime(STEP),
            p.getLastPushClickTime(STEP), p.getLastPushClickTime(null), p.getLastPushClickTime(SPORT_TIP),
            p.getLastMediaPushTime(),
        ))
    }

    @Test
    fun dailyCountCountsTodayAndResetsOnANewDay() {
        val key = "KEY_LAST_DATE_PUSH_COUNT_STEP"
        listOf(key, "KEY_LAST_DATE_PUSH_COUNT_WATER_TIP").forEach { FitSpUtils.putString(it, "") }
        assertEquals(0L, p.getDailyPushCount(STEP))
        p.saveDailyPushCount(STEP)
        p.saveDailyPushCount(STEP)
        assertEquals(2L, p.getDailyPushCount(STEP))
        assertEquals(0L, p.getDailyPushCount(WATER_TIP))
        // Stored as today's date plus ":count", for example "…:2".
        assertEquals(TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd") + ":2", FitSpUtils.getString(key))
        FitSpUtils.putString(key, "2000-01-01:4")
        // A past date reads as 0, and the next save starts again at 1.
        assertEquals(0L, p.getDailyPushCount(STEP))
        p.saveDailyPushCount(STEP)
        assertEquals(1L, p.getDailyPushCount(STEP))
    }
}
