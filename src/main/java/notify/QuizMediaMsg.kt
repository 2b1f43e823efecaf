/*
 * Builds a quiz push that asks a question fetched from Flutter and offers true and false buttons.
 * It is offered in four daytime hour windows with at least an hour since the last send.
 * createMsgData asks FlutterMain for a question and falls back to a placeholder with an empty
 * title and id 0 when no engine is held or the reply is null. The question id travels in the
 * bundle, which buildActions then copies into two intents that differ only in the selected answer.
 */
package notify

import android.os.Bundle
import analytics.FitAnalysis
import analytics.hourMillis
import app.bridge.wrapSuspend
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.FlutterEngineHolder
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import com.galsatro.weight.pigeon.PigeonMain.FlutterMain
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import com.galsatro.weight.pigeon.PigeonMain.QaData
import kotlin.coroutines.resume
import kotlin.reflect.typeOf
import notification.FitNotifyManager
import notification.PushHostType

class QuizMediaMsg : MediaMsg(
    pageType = PageType.HOME,
    pushType = PushType.MEDIA_QUIZ,
) {

    /**
     * Built once on first use and then reused every time the fallback question is needed.
     */
    private val qaLazy = lazy { PigeonMain.QaData.Builder().setTitle("").setId("0").build() }

    val qaData: PigeonMain.QaData
        get() = qaLazy.value

    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean,
    ): Boolean {
        return (isInHourWindow(today, 9, 10)
                || isInHourWindow(today, 11, 12)
                || isInHourWindow(today, 13, 14)
                || isInHourWindow(today, 15, 16))
                && distanceFromLast(now) >= 1 * hourMillis
    }

    override fun buildActions(message: PushMsgBase, msgData: MsgData, requestCode: Int): List<ActionButton> {
        val intentT = FitNotifyManager.createIntent(Utils.getApp(), message, msgData, requestCode)
        // Cloning gives each answer its own Bundle, so setting the answer key leaves
        // msgData.bundle and the other button's copy unchanged; a null bundle stays null.
        val bundleT = msgData.bundle?.clone() as Bundle?
        bundleT?.putString("key_qa_sel_answer", "true")
        intentT.putExtra("push_other_params", bundleT)
        intentT.putExtra("push_host_type", PushHostType.MEDIA)

        val intentF = FitNotifyManager.createIntent(Utils.getApp(), message, msgData, requestCode)
        val bundleF = msgData.bundle?.clone() as Bundle?
        bundleF?.putString("key_qa_sel_answer", "false")
        intentF.putExtra("push_other_params", bundleF)
        intentF.putExtra("push_host_type", PushHostType.MEDIA)

        // Offsets 1 and 2 keep the two answer request codes apart from each other and from
        // requestCode itself.
        val pendingT = FitNotifyManager.createPendingIntent(Utils.getApp(), message, msgData, intentT, requestCode + 1)
        val pendingF = FitNotifyManager.createPendingIntent(Utils.getApp(), message, msgData, intentF, requestCode + 2)
        return listOf(
            ActionButton(R.drawable.push_true, pendingT),
            ActionButton(R.drawable.push_false, pendingF)
        )
    }

    override suspend fun createMsgData(data: Any?): MsgData {
        val main = FlutterEngineHolder.flutterMain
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
                        cancellableContinuation.resume(result!!)
                    }
                })
            }
        } ?: qaData
        // The title is a fixed string resource, and the question text becomes the body.
        val title = getStringRes(R.string.fit_media_txt_quiztitle)
        val qaTitle = qa.title
        val bundle = createBundle().apply {
            putString("key_qa_id", qa.id)
        }
        return MsgData(this, title, qaTitle, 0, "", bundle)
    }

    override fun getIconRes(): Int {
        return R.drawable.push_1_1_quiz
    }

    override suspend fun getPriority(): Int = 1
}
