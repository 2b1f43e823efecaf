/*
 * Builds a sport tip push for the home page with an image, a button label and a sub-category tag.
 * shouldSend needs hours 17 to 21, a one-hour gap, no click on this push type today, and a daily
 * count under a cap that depends on the Android version and the overlay. createMsgData draws one
 * index, derives the title, text and tag from it, and buildNotification renders the result with
 * MediaView2.
 */
package notify

import analytics.hourMillis
import android.os.Build
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import push.PushReminderManager
import com.blankj.utilcode.util.TimeUtils
import notifystyle.MediaView2
import kotlin.random.Random

internal class SportTipMsg : PushMsgBase(ShowMode.IMPOTENT,pageType = PigeonMain.PageType.HOME, pushType = PigeonMain.PushType.SPORT_TIP) {
    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // The limit on dailyPushCount is 3 on Android 13 (TIRAMISU) or newer when the float window
        // can't be shown, and 1 otherwise.
        val maxCount = if (!canShowFloat && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 3 else 1
        // A click on this push type at any time today blocks further sends for the rest of the
        // day, whatever the count.
        return (isInHourWindow(today, 17, 21) &&
                distanceFromLast(now) >= hourMillis * 1L &&
                !TimeUtils.isToday(PushReminderManager.getLastPushClickTime(pushType)) &&
                dailyPushCount < maxCount
                )
    }


    override suspend fun createMsgData(data: Any?): MsgData {
        val pushContent = PushReminderManager.keepTimeContent
        // The same index picks the title resource here and the paired title and text below; an
        // empty title list makes nextInt throw.
        val idx = Random.nextInt(PushReminderManager.allTitleIds.size)
        val titleRes = PushReminderManager.allTitleIds[idx]
        val buttonRes = pushContent.buttonRes

        // The tag comes from the first list that holds the drawn title, checked in this order. A
        // title found in both the butt and abs lists is tagged "butt", and a title found in none
        // gets an empty string.
        val subCategory = when {
            PushReminderManager.buttTitleIds.contains(titleRes) -> "butt"
            PushReminderManager.absTitleIds.contains(titleRes) -> "abs"
            PushReminderManager.lazyTitleIds.contains(titleRes) -> "lazy"
            PushReminderManager.armTitleIds.contains(titleRes) -> "arm"
            PushReminderManager.faceTitleIds.contains(titleRes) -> "face"
            else -> ""
        }

        val title = getRandomTextRes(PushReminderManager.allTitleIds, idx)
        val content = getRandomTextRes(PushReminderManager.allTextIds, idx)
        val img = fetchRandomImagePath()
        // On top of the fields from createBundle, the bundle carries the resolved button label and
        // the sub-category tag.
        return MsgData(this, title, content, 0, img, createBundle().apply {
            putString("KEY_BTN", getStringRes(buttonRes))
            putString("key_push_sub", subCategory)
        })
    }

    /**
     * Always true, whatever the flags, so the overlay permission alone picks the float window.
     */
    override fun allowsFloat(canShowFloat: Boolean, isNotificationEnable: Boolean): Boolean {
        return true
    }

    override fun buildNotification(data: MsgData): MediaView2 {
        return MediaView2(this, data, true)
    }

    override suspend fun getPriority(): Int {
        return 4
    }

}
