package notify

import analytics.hourMillis
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import push.PushReminderManager
import notifystyle.WaterTipView
import kotlin.random.Random

internal class WaterTipMsg : PushMsgBase(ShowMode.IMPOTENT, PigeonMain.PageType.HOME, pushType = PigeonMain.PushType.WATER_TIP) {
     var pushCount = 0L
    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // Without the overlay: a two-hour gap and dailyPushCount < 4, and pushCount is refreshed.
        // With the overlay: only the window and dailyPushCount < 1, with no gap check and
        // pushCount left as it was.
        return if (!canShowFloat) {
            pushCount = dailyPushCount
            isInHourWindow(today, 10, 22) &&
                    distanceFromLast(now) >= hourMillis * 2 &&
                    pushCount < 4
        } else {
            isInHourWindow(today, 10, 22) &&
                    dailyPushCount < 1
        }
    }

    override suspend fun createMsgData(data: Any?): MsgData {
        val content = PushReminderManager.waterGuideContent
        // The index comes from contentIds, and the same index picks the title, which keeps title
        // and body paired.
        val idx = Random.nextInt(content.contentIds.size)
        val title = getRandomTextRes(PushReminderManager.waterGuideTitleIds, idx)
        val body = getStringRes(content.contentIds[idx])
        val buttonRes = content.buttonRes

            return  MsgData(this, title, body, 0, "", createBundle().apply {
                putString("KEY_BTN", getStringRes(buttonRes))
                // The resolved title and body are copied into the bundle as well.
                putString("key_push_title", title)
                putString("key_push_content", body)
        })
    }

    /**
     * Always true, so the overlay permission alone decides whether this tip is a float window.
     */
    override fun allowsFloat(canShowFloat: Boolean, isNotificationEnable: Boolean): Boolean {
        return true
    }

    override fun buildNotification(data: MsgData): WaterTipView {
        return WaterTipView(this, data)
    }

    override suspend fun getPriority(): Int {
        return 3
    }
}
