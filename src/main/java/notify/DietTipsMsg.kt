/*
 * Sends diet knowledge tips at any hour of the day, only while notifications are enabled, at least
 * an hour apart and up to a daily cap. A random index pairs a title and text from the knowledge
 * lists. Both are also copied into the bundle, and the message is shown as a SportView in style
 * T2.
 */
package notify

import android.os.Build
import analytics.hourMillis
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import notifystyle.SportView
import push.PushReminderManager
import kotlin.random.Random

class DietTipsMsg : PushMsgBase(
    ShowMode.IMPOTENT,
    PigeonMain.PageType.DIET,
    PigeonMain.PushType.DIET_TIPS
) {
    private var pushCount = 0L

    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // Never sends while notifications are disabled.
        if (!isNotificationEnable) {
            return false
        }
        val mLimit = if (Build.VERSION.SDK_INT < 33) 2 else 5
        // The count is read again from PushReminderManager on every check and kept in the field.
        // For example, on API 34 a count of 4 still sends and 5 stops.
        pushCount = dailyPushCount
        return isInHourWindow(today, 0, 24) && distanceFromLast(now) >= hourMillis * 1 && pushCount < mLimit
    }

    override suspend fun createMsgData(data: Any?): MsgData {
        val content = PushReminderManager.recipeKnowledgeContent
        // The same index is used for both lists; an index outside the text list gives an empty
        // subtitle instead of throwing.
        val id = Random.nextInt(PushReminderManager.recipeKnowledgeTitles.size)
        val title = getRandomTextOrEmpty(PushReminderManager.recipeKnowledgeTitles, id)
        val subTitle = getRandomTextOrEmpty(PushReminderManager.recipeKnowledgeTexts, id)
        val imgUrl = fetchRandomImagePath()
        val notifyBundle = createBundle().apply {
            putString("KEY_BTN", getStringRes(content.buttonRes))
            putString("key_push_title", title)
            putString("key_push_content", subTitle)
        }
        return MsgData(this, title, subTitle, 0, imgUrl, notifyBundle)
    }

    override fun buildNotification(data: MsgData): SportView {
        return SportView(this, msgData = data, style = SportView.Style.T2)
    }

    override suspend fun getPriority(): Int = 5
}
