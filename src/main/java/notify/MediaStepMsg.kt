package notify

import analytics.hourMillis
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import push.PushReminderManager

internal class MediaStepMsg : MediaMsg(PigeonMain.PageType.HOME,PigeonMain.PushType.MEDIA_STEP) {
    override suspend fun  shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // Eligible only while isInHourWindow accepts hours 20 to 21 and at least one hour after
        // the previous push.
        return isInHourWindow(today, 20, 21) &&
                distanceFromLast(now) >= hourMillis * 1L
    }


    override suspend fun createMsgData(data: Any?): MsgData {
        // The title is a random step entry, and random() throws on an empty list. The text is
        // always the fixed tap-for-details string.
        return MsgData(this,  getStringRes(PushReminderManager.stepContent.contentIds.random()), getStringRes(R.string.fit_media_txt_tapfordetails), 0, "", createBundle())
    }

    override fun getIconRes(): Int {
        return R.drawable.push_1_1_step
    }

    override suspend fun getPriority(): Int {
        return 5
    }



}
