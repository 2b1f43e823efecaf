package notify

import android.os.Build
import analytics.FitAnalysis
import analytics.hourMillis
import app.bridge.wrapSuspend
import com.galsatro.weight.FlutterEngineHolder
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain.FlutterMain
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import com.galsatro.weight.pigeon.PigeonMain.QaData
import kotlin.coroutines.resume
import kotlin.reflect.typeOf
import notifystyle.InteractiveView
import push.PushReminderManager

/**
 * Interactive question push. It shows as a float window only while notifications are disabled (see
 * allowsFloat), and needs two hours since the last send.
 */
class InteractiveMsg : PushMsgBase(
    showMode = ShowMode.IMPOTENT,
    pageType = PageType.HOME,
    pushType = PushType.INTERACTIVE,
) {
    /**
     * Overwritten with dailyPushCount on every shouldSend call, so it holds whatever the last
     * check read.
     */
    var pushCount = 0L
    /**
     * Placeholder question with an empty title and id "0". It is built once on first use and
     * returned whenever Flutter gives no question.
     */
    private val qaLazy = lazy { QaData.Builder().setTitle("").setId("0").build() }
    val qaData: QaData
        get() = qaLazy.value

    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean,
    ): Boolean {
        // Example: isNotificationEnable true on SDK 33 or later gives 4; any other case gives 2.
        val maxCount = if (isNotificationEnable && Build.VERSION.SDK_INT >= 33) 4 else 2
        pushCount = dailyPushCount
        return isInHourWindow(today, 8, 23) && distanceFromLast(now) >= 2 * hourMillis && pushCount < maxCount
    }

    override suspend fun createMsgData(data: Any?): MsgData {
        val content = PushReminderManager.torfContent
        val main = FlutterEngineHolder.flutterMain
        // With no FlutterMain the bridge is never called and the placeholder is used directly.
        val qa = main?.let {
            wrapSuspend { cancellableContinuation ->
                it.getQa(object : FlutterMain.Reply<QaData> {
                    override fun reply(result: QaData?) {
                        // No answer from Flutter: report it and fall back to the placeholder question
                        if (result == null && !typeOf<QaData>().isMarkedNullable) {
                            FitAnalysis.trackEvent("fit_Android_getfail_fromflutter")
                            cancellableContinuation.resume(qaData)
                            return
                        }
                        // result is non-null here, so !! cannot throw.
                        cancellableContinuation.resume(result!!)
                    }
                })
            }
        } ?: qaData
        val title = getStringRes(content.subtitleRes)
        val qaTitle = qa.title
        val bundle = createBundle().apply {
            putString("KEY_BTN", getStringRes(content.buttonRes))
            // The question id travels in the bundle so the tap can be matched to the question
            // shown.
            putString("key_qa_id", qa.id)
        }
        return MsgData(this, title, qaTitle, 0, "", bundle)
    }

    override fun allowsFloat(canShowFloat: Boolean, isNotificationEnable: Boolean): Boolean {
        return !isNotificationEnable
    }

    override fun buildNotification(data: MsgData): InteractiveView {
        return InteractiveView(this, data)
    }

    override suspend fun getPriority(): Int = 9
}
