/*
 * Sends a media water reminder for the home page in five one-hour windows from 8 to 17, with at
 * least an hour between pushes. createMsgData asks the Flutter side for the current drink count
 * through a Pigeon reply and uses 0 when that is not possible. It then picks a first-cup title or
 * a timed reminder title. The notification gets one add-button action and a water icon.
 */
package notify

import analytics.FitAnalysis
import analytics.hourMillis
import app.bridge.MainBridge
import app.bridge.wrapSuspend
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.FlutterEngineHolder
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import com.blankj.utilcode.util.TimeUtils
import kotlin.coroutines.resume
import kotlin.reflect.typeOf

internal class WaterMediaMsg : MediaMsg(PigeonMain.PageType.HOME, PigeonMain.PushType.MEDIA_WATER) {
    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // The five windows are tested one by one, and any one of them is enough together with the
        // gap check.
        return (isInHourWindow(today, 8, 9) ||
                isInHourWindow(today, 10, 11) ||
                isInHourWindow(today, 12, 13) ||
                isInHourWindow(today, 14, 15) ||
                isInHourWindow(today, 16, 17)) &&
                distanceFromLast(now) >= hourMillis * 1L
    }


    override suspend fun  createMsgData(data: Any?): MsgData {
        // Flutter is not asked until isMainRunComplete is true; before that, and when no engine is
        // held, the count is 0.
        val count = if (!MainBridge.accessor.isMainRunComplete()) 0L else {
            val flutterMain = FlutterEngineHolder.flutterMain
            val defaultCount = 0L
            // wrapSuspend suspends this call until reply resumes cont, so reply must resume it
            // exactly once.
            if (flutterMain == null) defaultCount else wrapSuspend<Long> { cont ->
                flutterMain.getCurDrinkCount(object : PigeonMain.FlutterMain.Reply<Long> {
                    override fun reply(reply: Long?) {
                        // A missing value for a non-null type is reported and replaced by the default
                        if (reply == null && !typeOf<Long>().isMarkedNullable) {
                            FitAnalysis.trackEvent("fit_Android_getfail_fromflutter")
                            cont.resume(defaultCount)
                        } else {
                            cont.resume(reply as Long)
                        }
                    }
                })
            }
        }

        // With count 0 the first-cup title is used. With count 2, the reminder title gets the
        // current 12-hour time with an AM or PM suffix, such as 03:15PM, and "3" as the next cup
        // number.
        val title = if (count == 0L) {
            Utils.getApp().getString(R.string.fit_media_txt_waterfirstcup)
        } else {
            val date = "${TimeUtils.millis2String(System.currentTimeMillis(),"hh:mm")}${if (TimeUtils.isAm()) "AM" else "PM"}"
           Utils.getApp().getString(R.string.fit_media_txt_waterreminder_title, date, (count + 1).toString())
        }
        val content = getStringRes(R.string.fit_media_txt_waterreminder)

        return MsgData(this, title, content, 0,  "", createBundle())
    }

    /**
     * The single add-button action uses the same pending intent builder and request code as the
     * message.
     */
    override fun buildActions(message: PushMsgBase, msgData: MsgData, requestCode: Int): List<ActionButton> {
        return listOf(
            ActionButton(
                R.drawable.push_add,
                buildPendingIntent(message, msgData, requestCode)
            )
        )
    }

    override fun getIconRes(): Int {
        return R.drawable.push_1_1_water
    }

    override suspend fun getPriority(): Int {
        return 2
    }

}
