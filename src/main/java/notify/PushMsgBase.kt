/*
 * Holds the shared contract and helpers for push messages. shouldSend, createMsgData, getPriority
 * and buildNotification throw NotImplementedError here, so any subclass used through them must
 * override all four. The helpers cover hour windows, the gap since the last push, daily counts and
 * last-push times from PushReminderManager, and string resources. They also fetch a random image
 * from Flutter by suspending until its callback replies.
 */
package notify

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import analytics.FitAnalysis
import analytics.FlutterPrefs
import analytics.hourMillis
import app.bridge.wrapSuspend
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.FlutterEngineHolder
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import kotlinx.coroutines.CancellableContinuation
import notifystyle.MessageStyle
import push.PushReminderManager
import com.blankj.utilcode.util.TimeUtils
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.reflect.typeOf

open class PushMsgBase(
    val showMode: ShowMode,
    val pageType: PigeonMain.PageType,
    val pushType: PigeonMain.PushType
) : Parcelable, StringResolver {
    /**
     * Starts at Int.MAX_VALUE. Nothing in this class assigns it, and it is not written to the
     * parcel.
     */
    var sortOrder = Int.MAX_VALUE
    /**
     * Read from PushReminderManager on every access, keyed by pushType; nothing is cached here.
     */
    val dailyPushCount: Long
        get() = PushReminderManager.getDailyPushCount(pushType)

    class FlutterCallBlock(
        private val block: (PigeonMain.FlutterMain, PigeonMain.FlutterMain.Reply<String>) -> Unit,
        private val flutter: PigeonMain.FlutterMain,
        private val fallback: String
    ) : (CancellableContinuation<String?>) -> Unit {
        // Passes the Flutter call a reply bound to this continuation, which stays suspended until
        // reply runs.
        override fun invoke(cancellableContinuation: CancellableContinuation<String?>) {
            block(flutter, FlutterReply(cancellableContinuation, fallback))
        }

        class FlutterReply(
            private val cancellableContinuation: CancellableContinuation<String?>,
            private val fallback: String
        ) : PigeonMain.FlutterMain.Reply<String> {
            override fun reply(o: String?) {
                // typeOf<String>() is never marked nullable, so any null reply logs the failure
                // event and resumes with the fallback.
                if (o == null && !typeOf<String>().isMarkedNullable) {
                    FitAnalysis.trackEvent("fit_Android_getfail_fromflutter")
                    cancellableContinuation.resume(fallback)
                } else {
                    cancellableContinuation.resume(o)
                }
            }
        }


    }

    open suspend fun shouldSend(
        now: Long,
        today: Long,
        lastPushTime: Long,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        throw NotImplementedError()
    }

    /**
     * Defaults to false, so a subclass that doesn't override this never shows as a float window.
     */
    open fun allowsFloat(
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ): Boolean {
        return false
    }

    open fun isBlocked(): Boolean {
        return false
    }

    suspend open fun createMsgData(data: Any?): MsgData {
        throw NotImplementedError()
    }

    open suspend fun getPriority(): Int {
        throw NotImplementedError()
    }

    open fun buildNotification(data: MsgData): MessageStyle {
        throw NotImplementedError()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the three enum names, in the same order that createFromParcel reads them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(showMode.name)
        dest.writeString(pageType.name)
        dest.writeString(pushType.name)
    }

    fun isLatinLanguage(): Boolean {
        val language = Locale.getDefault().language
        return language.lowercase(Locale.getDefault()).let {
            it == "es" || it == "pt" || it == "de" || it == "fr" || it == "tr"
        }
    }

    /**
     * False only when the language matches and isOrganic() is true. For example, "de" with a
     * non-organic install gives true.
     */
    fun isNonLocalizedEnabled(): Boolean =!isLatinLanguage() || !FlutterPrefs.isOrganic()

    /**
     * True when the stored last push time for this pushType falls on a day other than today.
     */
    fun isReady(): Boolean = !TimeUtils.isToday(PushReminderManager.getLastPushTime(pushType))

    open fun runAndTrack(now: Long, func: (Any?) -> Unit) {
        // The time is saved only after func returns, so a throw from func leaves the last push
        // time unchanged.
        func(null)
        PushReminderManager.saveLastPushTime(now, pushType)
    }

    fun distanceFromLast(time: Long): Long {
        val lastPushTime = PushReminderManager.getLastPushTime(pushType)
        // Takes the absolute difference, so a stored time later than time still counts as a gap.
        return abs(lastPushTime - time)
    }

    /**
     * 时间，包含 h0-h1，不包含h1
     */
    fun isInHourWindow(time: Long, h0: Int, h1: Int): Boolean {
        // Reversed bounds return false, and equal bounds give an empty range. time is compared as
        // an offset from midnight, so h0=6, h1=10 accepts 6:00 up to but not including 10:00.
        if (h0 > h1) return false
        val startDayMs = h0 * hourMillis
        val endDayMs = h1 * hourMillis
        return time in startDayMs..<endDayMs
    }

    suspend fun fetchRandomImagePath(): String {
        return FlutterEngineHolder.flutterMain?.let {
            // Flutter receives pushType's ordinal as a Long. No engine, a null reply or a null
            // result all give an empty string.
            wrapSuspend(
                block = FlutterCallBlock(
                    block = { flutterMain, reply ->
                        flutterMain.getRandomPushImgPath(pushType.ordinal.toLong(), reply)
                    },
                    flutter = it,
                    fallback = ""
                )
            )
        } ?: ""
    }

    fun createBundle(): Bundle {
        // The application class loader lets Parcelables put into the bundle be read back.
        return Bundle(Utils.getApp().classLoader)
    }

    fun getRandomTextOrEmpty(array: List<String>, index: Int): String {
        // An index outside the list gives an empty string instead of throwing.
        return array.getOrNull(index) ?: ""
    }

    fun getRandomTextRes(array: List<Int>, index: Int): String {
        // Same rule for resource ids; a found id is resolved through getStringRes, which
        // subclasses may override.
        return array.getOrNull(index)?.let { getStringRes(it) } ?: ""
    }

    open fun getStringRes(resId: Int): String {
        return StringResolver.DefaultStringResolver.getStringById(this, resId)
    }

    companion object CREATOR : Parcelable.Creator<PushMsgBase> {
        override fun createFromParcel(parcel: Parcel): PushMsgBase {
            return PushMsgBase(
                ShowMode.valueOf(parcel.readString()!!),
                PigeonMain.PageType.valueOf(parcel.readString()!!),
                PigeonMain.PushType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<PushMsgBase?> {
            return arrayOfNulls(size)
        }
    }
}
