/*
 * Builds a media push with a random knowledge tip, offered during four evening hour windows at
 * least one hour apart. createMsgData picks one of three topics (fitness, recipe or water) and
 * then one entry of that topic. The title and text go both into the message and into its bundle.
 * The icon comes from getIconRes, while the notification view and action buttons come from
 * MediaMsg.
 */
package notify

import analytics.hourMillis
import android.util.Log
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import push.PushReminderManager
import kotlin.random.Random

class KnowledgeMediaMsg : MediaMsg(
    pageType = PageType.HOME,
    pushType = PushType.MEDIA_KNOWLEDGE,
) {

    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean,
    ): Boolean {
        // Any one of the four hour windows qualifies, and the one-hour gap from distanceFromLast
        // applies in every one of them.
        return (isInHourWindow(today, 17, 18)
                || isInHourWindow(today, 19, 20)
                || isInHourWindow(today, 21, 22)
                || isInHourWindow(today, 22, 23))
                && distanceFromLast(now) >= 1 * hourMillis
    }

    override suspend fun createMsgData(data: Any?): MsgData {
        // Values 0, 1 and 2 match the three branches below, so exactly one always runs; for
        // example, 1 selects the recipe lists and logs diet.
        val type = Random.nextInt(3)
        var title = ""
        var content = ""
        when (type) {
            0 -> {
                // The titles list must be non-empty, because Random.nextInt(0) throws; the same
                // index reads the matching text list, so title and text stay paired.
                val index = Random.nextInt(PushReminderManager.fitKnowledgeTitles.size)
                title = getRandomTextOrEmpty(PushReminderManager.fitKnowledgeTitles, index)
                content = getRandomTextOrEmpty(PushReminderManager.fitKnowledgeTexts, index)
                Log.d(TAG, "createMsgData: sport")
            }
            1 -> {
                val index = Random.nextInt(PushReminderManager.recipeKnowledgeTitles.size)
                title = getRandomTextOrEmpty(PushReminderManager.recipeKnowledgeTitles, index)
                content = getRandomTextOrEmpty(PushReminderManager.recipeKnowledgeTexts, index)
                Log.d(TAG, "createMsgData: diet")
            }
            2 -> {
                val index = Random.nextInt(PushReminderManager.waterKnowledgeTitles.size)
                title = getRandomTextOrEmpty(PushReminderManager.waterKnowledgeTitles, index)
                content = getRandomTextOrEmpty(PushReminderManager.waterKnowledgeTexts, index)
                Log.d(TAG, "createMsgData: water")
            }
        }
        val bundle = createBundle()
        bundle.putString("key_push_title", title)
        bundle.putString("key_push_content", content)
        return MsgData(this, title, content, 0, "", bundle)
    }

    override fun getIconRes(): Int {
        return R.drawable.push_knowledge
    }

    override suspend fun getPriority(): Int = 6


    companion object {
        private const val TAG = "KnowledgeMediaMsg"
    }
}
