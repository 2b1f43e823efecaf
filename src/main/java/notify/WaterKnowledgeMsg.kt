/*
 * Sends a water knowledge tip to the home page between hours 10 and 22, at most once an hour,
 * under a daily cap tied to the Android version. createMsgData draws one index into the paired
 * title and text lists and copies the chosen strings and the button label into the bundle.
 * buildNotification shows them in the T3 style of SportView.
 */
package notify

import analytics.hourMillis
import android.os.Build
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import push.PushReminderManager
import notifystyle.SportView
import kotlin.random.Random

internal class WaterKnowledgeMsg : PushMsgBase(ShowMode.IMPOTENT,PigeonMain.PageType.HOME, pushType = PigeonMain.PushType.WATER_KNOWLEDGE) {
    /**
     * Holds the daily count that shouldSend compares against the cap; it stays 0 until a call
     * arrives with notifications enabled.
     */
    var pushCount = 0L
    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        if (!isNotificationEnable) return false
        // pushCount is only refreshed when notifications are allowed, because the early return
        // above skips this line.
        pushCount = dailyPushCount
        // The limit on dailyPushCount is 2 below Android 13 and 8 from Android 13 on.
        val maxCount = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) 2 else 8
        // Example: on Android 12 with pushCount 2 the cap is reached and this returns false, while
        // on Android 13 the same count passes.
        return isInHourWindow(today, 10, 22) &&
                distanceFromLast(now) >= hourMillis * 1L && pushCount < maxCount

    }

    override suspend fun  createMsgData(data: Any?): MsgData {
        val pushContent = PushReminderManager.waterKnowledgeContent

        // The index is sized by the title list only and reused for the text list through
        // getRandomTextOrEmpty. An empty title list makes nextInt throw.
        val idx = Random.nextInt(PushReminderManager.waterKnowledgeTitles.size)
        val title = getRandomTextOrEmpty(PushReminderManager.waterKnowledgeTitles, idx)
        val content = getRandomTextOrEmpty(PushReminderManager.waterKnowledgeTexts, idx)
        val buttonRes = pushContent.buttonRes

        val img = fetchRandomImagePath()
        return MsgData(this, title, content, 0, img, createBundle().apply {
            putString("KEY_BTN", getStringRes(buttonRes))
                // The title and content are stored as strings in the bundle as well as in MsgData
                // itself.
                putString("key_push_title", title)
                putString("key_push_content", content)
        })
    }


    override fun buildNotification(data: MsgData): SportView {
        return SportView(this, data, SportView.Style.T3)
    }

    override suspend fun getPriority(): Int {
        return 6
    }

}
