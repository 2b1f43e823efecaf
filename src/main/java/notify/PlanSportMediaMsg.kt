/*
 * Defines a media-style sport push for the ALL_PLAN page. shouldSend gates it by an hour window
 * and a one-hour gap since the last push of this type. createMsgData pairs a title and a text by
 * one shared index, and buildActions attaches a single start-button action.
 */
package notify

import analytics.hourMillis
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import push.PushReminderManager
import kotlin.random.Random

internal class PlanSportMediaMsg : MediaMsg(PigeonMain.PageType.ALL_PLAN, PigeonMain.PushType.MEDIA_SPORT ) {
    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // Eligible only while isInHourWindow accepts hours 18 to 19 and at least one hour has
        // passed since this type's last push.
        return isInHourWindow(today, 18, 19) &&
                distanceFromLast(now) >= hourMillis * 1L
    }


    override suspend fun createMsgData(data: Any?): MsgData {
        // One index, drawn from the title list size, is used for both lists so the title and text
        // stay paired; with three titles it is 0, 1 or 2. Random.nextInt throws when the title
        // list is empty.
        val idx = Random.nextInt(PushReminderManager.allTitleIds.size)
        val textRes = getRandomTextRes(PushReminderManager.allTextIds, idx)
        val titleRes = getRandomTextRes(PushReminderManager.allTitleIds, idx)
        return MsgData(this, titleRes, textRes, 0, "", createBundle())
    }


    /**
     * The only button passes the message, its data and the request code straight to
     * buildPendingIntent, so it carries the same request code as the message.
     */
    override fun buildActions(
        message: PushMsgBase,
        msgData: MsgData,
        requestCode: Int
    ) =
        listOf(
            ActionButton(
                R.drawable.push_start,
                buildPendingIntent(message, msgData, requestCode)
            )
        )

    override fun getIconRes(): Int {
        return R.drawable.push_1_1_sport
    }

    /**
     * Returns 4, the same value SportTipMsg returns.
     */
    override suspend fun getPriority(): Int {
        return 4
    }

}
