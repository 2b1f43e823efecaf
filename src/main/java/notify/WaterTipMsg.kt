package notify

import analytics.TimeConstants
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import push.PushReminderManager
import view.WaterTipView
import kotlin.random.Random

internal class WaterTipMsg : PushMsgBase(ShowMode.IMPOTENT, PigeonMain.PageType.HOME, pushType = PigeonMain.PushType.WATER_TIP) {
     var drinkCount = 0L
    override suspend fun shouldSend(
        lastPushTime: Long,
        nowTime: Long,
        latestPushTime: Long,
        allowBackground: Boolean,
        allowNotification: Boolean
    ): Boolean {
        // Without background: a two-hour gap and getDaysSince() < 4, and drinkCount is refreshed.
        // With background: only the window and getDaysSince() < 1, with no gap check and
        // drinkCount left as it was.
        return if (!allowBackground) {
            drinkCount = getDaysSince()
            isInHourWindow(nowTime, 10, 22) &&
                    distanceFromLast(lastPushTime) >= TimeConstants.hourMillis() * 2 &&
                    drinkCount < 4
        } else {
            isInHourWindow(nowTime, 10, 22) &&
                    getDaysSince() < 1
        }
    }

    override suspend fun createMsgData(info: Any?): MsgData {
        val content = PushReminderManager.waterGuideContent
        // The index comes from contentIds, and the same index picks the title, which keeps title
        // and body paired.
        val idx = Random.nextInt(content.contentIds.size)
        val title = PushReminderManager.waterGuideTitleIds.getRandomTextRes(idx)
        val body = content.contentIds[idx].getStringRes()
        val buttonRes = content.buttonRes

            return  MsgData(this, title, body, 0, "", createBundle().apply {
                putString("KEY_BTN", buttonRes.getStringRes())
                // The resolved title and body are copied into the bundle as well.
                putString("key_push_title", title)
                putString("key_push_content", body)
        })
    }

    /**
     * Always true, so only shouldSend decides whether this tip goes out.
     */
    override fun allowsSend(allowBackground: Boolean, allowNotification: Boolean): Boolean {
        return true
    }

    override fun buildNotification(data: MsgData): WaterTipView {
        return WaterTipView(this, data)
    }

    override suspend fun getPriority(): Int {
        return 3
    }
}
