/*
 * Sends the step push for the step page. It needs notifications enabled, Android 10 (Q) or newer,
 * hours 19 to 24 and isReady. No time gap or daily count is checked here. The content comes from
 * stepContent: the subtitle as the title, a random content entry, its image resource and a button
 * label, rendered with MediaView2.
 */
package notify

import android.os.Build
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import push.PushReminderManager
import notifystyle.MediaView2

internal class StepMsg : PushMsgBase(ShowMode.IMPOTENT,pageType = PigeonMain.PageType.STEP, pushType = PigeonMain.PushType.STEP) {

    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // isNotificationEnable is tested first, so the version check and isReady are skipped
        // whenever notifications are off.
        return isNotificationEnable
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                isInHourWindow(today, 19, 24) &&
                 isReady()
    }


    override suspend fun  createMsgData(data: Any?): MsgData {
        val pushContent = PushReminderManager.stepContent
        val title = getStringRes(pushContent.subtitleRes)
        // random() throws NoSuchElementException if contentIds is empty.
        val content = getStringRes(pushContent.contentIds.random())
        val imgRes = pushContent.imgRes

        val img = fetchRandomImagePath()

        return MsgData(this, title, content, imgRes, img, createBundle().apply {
            putString("KEY_BTN", getStringRes(pushContent.buttonRes))
        })
    }

    override fun buildNotification(data: MsgData): MediaView2 {
        return MediaView2(this, data)
    }

    override suspend fun getPriority(): Int {
        return 8
    }

}
