/*
 * Sends an insight push whose title, id, image and video flag come from Flutter, with a fixed
 * subtitle string. shouldSend gates on language and attribution, then applies a daily cap and a
 * minimum gap that both depend on whether notifications are enabled. allowsFloat picks a float
 * window exactly when they are not. InsightFetcher makes the Flutter call, and InsightMapCallBlock
 * hands it a reply bound to the suspended continuation. InsightMapReply then resumes that
 * continuation with the map, or with the empty fallback.
 */
package notify

import android.os.Build
import analytics.FitAnalysis
import analytics.hourMillis
import com.galsatro.weight.FlutterEngineHolder
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import kotlinx.coroutines.CancellableContinuation
import app.bridge.wrapSuspend
import notifystyle.InsightView
import kotlin.coroutines.resume
import kotlin.reflect.typeOf

class InsightMsg : PushMsgBase(
    ShowMode.IMPOTENT,
    PigeonMain.PageType.INSIGHT,
    PigeonMain.PushType.INSIGHT
) {
    private var pushCount = 0L

    /**
     * A float window only while notifications are disabled; shouldSend also branches on
     * isNotificationEnable.
     */
    override fun allowsFloat(canShowFloat: Boolean, isNotificationEnable: Boolean): Boolean {
        return !isNotificationEnable
    }

    override suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        // False for es, pt, de, fr or tr languages when FlutterPrefs.isOrganic() is true; every
        // other case goes on to the limit checks.
        if (!isNonLocalizedEnabled()) {
            return false
        }
        // With notifications enabled, the limit is 1 below API 33 and 4 from API 33. With
        // notifications disabled it is 2.
        val mLimit: Int = if (isNotificationEnable) {
            if (Build.VERSION.SDK_INT < 33) 1 else 4
        } else {
            2
        }
        // Minimum gap since the last push: 1 hour with notifications enabled, 2 without.
        val gapHours = if (isNotificationEnable) 1 else 2
        pushCount = dailyPushCount
        // Example: notifications off, one push today, last one 90 minutes ago. The count passes (1
        // < 2) but the 2-hour gap does not, so nothing is sent.
        return isInHourWindow(today, 0, 24) && distanceFromLast(now) >= hourMillis * gapHours && pushCount < mLimit
    }

    override suspend fun createMsgData(data: Any?): MsgData {
        val flutterMain = FlutterEngineHolder.flutterMain

        // With no Flutter engine the map is empty, so title, id and image become empty strings and
        // isVideo becomes "false".
        val insight: Map<String, String?> = if (flutterMain == null) {
            emptyMap()
        } else {
            // A null reply from Flutter resumes with the empty fallback map, not null.
            wrapSuspend(
                block = InsightMapCallBlock(
                    flutter = flutterMain,
                    fetcher = InsightFetcher,
                    fallback = emptyMap()
                )
            )!!
        }
        val title = insight["title"] ?: ""
        val id = insight["id"] ?: ""
        val imgUrl = insight["image"] ?: ""
        val isVideo = insight["isVideo"] ?: "false"
        val subTitle = getStringRes(R.string.fit_push_insight_text)
        val notifyBundle = createBundle().apply {
            // The video flag is passed as the string from the map, not as a Boolean.
            putString("KEY_IS_VIDEO", isVideo)
            putString("key_insight_id", id)
        }
        return MsgData(this, title, subTitle, 0, imgUrl, notifyBundle)
    }

    override fun buildNotification(data: MsgData): InsightView {
        return InsightView(this, msgData = data)
    }

    override suspend fun getPriority(): Int = 7

    class InsightMapCallBlock(
        private val fetcher: (PigeonMain.FlutterMain, PigeonMain.FlutterMain.Reply<Map<String, String>>) -> Unit,
        private val flutter: PigeonMain.FlutterMain,
        private val fallback: Map<String, String>
    ) : (CancellableContinuation<Map<String, String>?>) -> Unit {
        /**
         * Starts the Flutter call; the continuation stays suspended until reply runs.
         */
        override fun invoke(cancellableContinuation: CancellableContinuation<Map<String, String>?>): Unit {
            fetcher(flutter, InsightMapReply(cancellableContinuation, fallback))
        }

        class InsightMapReply(
            private val cancellableContinuation: CancellableContinuation<Map<String, String>?>,
            private val fallback: Map<String, String>
        ) : PigeonMain.FlutterMain.Reply<Map<String, String>> {
            override fun reply(o: Map<String, String>?) {
                // typeOf of this non-nullable type is never marked nullable, so the test reduces
                // to o == null. A null logs the failure event and resumes with the fallback. Each
                // reply must resume the continuation at most once, since a second resume throws.
                if (o == null && !typeOf<Map<String, String>>().isMarkedNullable) {
                    FitAnalysis.trackEvent("fit_Android_getfail_fromflutter")
                    cancellableContinuation.resume(fallback)
                } else {
                    cancellableContinuation.resume(o)
                }
            }
        }
    }

    object InsightFetcher :
        (PigeonMain.FlutterMain, PigeonMain.FlutterMain.Reply<Map<String, String>>) -> Unit {
        override fun invoke(
            flutter: PigeonMain.FlutterMain,
            reply: PigeonMain.FlutterMain.Reply<Map<String, String>>
        ): Unit = flutter.getRandomPushInsight(reply)
    }
}
