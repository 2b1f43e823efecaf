/*
 * Builds the morning diet-generation push. It sends only between 6:00 and 10:00, and only when no
 * push of this type was recorded today. It pairs a random recipe title and text with an image from
 * Flutter, shown as a MediaView2.
 */
package notify

import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import notifystyle.MediaView2
import push.PushReminderManager
import kotlin.random.Random

class DietGenerateMsg : PushMsgBase(
    ShowMode.IMPOTENT,
    PigeonMain.PageType.DIET,
    PigeonMain.PushType.DIET_GENERATE
) {
    /**
     * Always true, so this message shows as a float window whenever the overlay is granted.
     */
    override fun allowsFloat(canShowFloat: Boolean, isNotificationEnable: Boolean): Boolean {
        return true
    }

    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // today is compared as an offset from midnight, so 7:30 passes the window and 10:00
        // exactly does not; after that, isReady decides.
        return isInHourWindow(today, 6, 10) && isReady()
    }

    override suspend fun createMsgData(data: Any?): MsgData {
        val content = PushReminderManager.recipeContent
        // One index picks both title and text, so they stay paired. Random.nextInt throws if the
        // title list is empty, and a shorter text list gives an empty subtitle.
        val id = Random.nextInt(PushReminderManager.recipeReminderTitleIds.size)
        val title = getRandomTextRes(PushReminderManager.recipeReminderTitleIds, id)
        val subTitle = getRandomTextRes(PushReminderManager.recipeReminderTextIds, id)
        val imgUrl = fetchRandomImagePath()
        val notifyBundle = createBundle().apply {
            putString("KEY_BTN", getStringRes(content.buttonRes))
        }
        return MsgData(this, title, subTitle, 0, imgUrl, notifyBundle)
    }

    override fun buildNotification(data: MsgData): MediaView2 {
        return MediaView2(this, msgData = data)
    }

    override suspend fun getPriority(): Int = 2
}
