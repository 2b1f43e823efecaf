/*
 * Decides on and builds a fitness-knowledge push with an image. shouldSend requires notifications
 * to be enabled, at least an hour since the last send per distanceFromLast, and a daily count
 * under an SDK-dependent cap. createMsgData then picks a paired title and text plus a random image
 * path, and the notification is rendered by SportView in style T1.
 */
package notify

import android.os.Build
import analytics.hourMillis
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import notifystyle.SportView
import push.PushReminderManager
import kotlin.random.Random

/**
 * Fitness knowledge push with an image. It is only considered while notifications are enabled
 * (isNotificationEnable).
 */
class SportKnowledge1Msg : PushMsgBase(
    showMode = ShowMode.IMPOTENT,
    pageType = PageType.HOME,
    pushType = PushType.SPORT_KNOWLEDGE1,
) {

    var pushCount = 0L

    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean,
    ): Boolean {
        // Returning here skips the dailyPushCount read, so pushCount keeps the value from the
        // previous check.
        if (!isNotificationEnable) return false
        pushCount = dailyPushCount
        // Example: SDK 34 gives a cap of 4, so a daily count of 3 still passes; SDK 30 gives a cap
        // of 2.
        val maxCount = if (Build.VERSION.SDK_INT < 33) 2 else 4
        return isInHourWindow(today, 0, 24) && distanceFromLast(now) >= 1 * hourMillis && pushCount < maxCount
    }

    override fun buildNotification(data: MsgData): SportView {
        return SportView(this, data, SportView.Style.T1)
    }

    override suspend fun createMsgData(data: Any?): MsgData {
        val content = PushReminderManager.doYouKnowContent
        val index = Random.nextInt(PushReminderManager.fitKnowledgeTitles.size)
        val title = getRandomTextOrEmpty(PushReminderManager.fitKnowledgeTitles, index)
        val text = getRandomTextOrEmpty(PushReminderManager.fitKnowledgeTexts, index)
        val imagePath = fetchRandomImagePath()
        val bundle = createBundle().apply {
            putString("KEY_BTN", getStringRes(content.buttonRes))
            putString("key_push_title", title)
            putString("key_push_content", text)
        }
        return MsgData(this, title, text, 0, imagePath, bundle)
    }

    override suspend fun getPriority(): Int = 1
}
