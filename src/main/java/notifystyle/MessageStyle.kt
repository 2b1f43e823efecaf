/*
 * Each subclass only picks layouts, and MessageStyle binds them all the same way through bind,
 * which fills one RemoteViews from MsgData. The image is loaded at most once per style object,
 * when the first view is built, and is then shared by the normal, big and head-up views. Head-up
 * layouts are optional: where a style passes null, the matching getter returns null.
 */
package notifystyle

import analytics.CommonUtils
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import notify.PushMsgBase

/**
 * The custom views of a timed push: normal and big, plus head-up ones where the style has them.
 * Each shows the message's title, content, button text and image.
 */
open class MessageStyle(
    val message: PushMsgBase,
    val msgData: MsgData,
    private val layoutId: Int,
    private val bigLayoutId: Int,
    private val headUpLayoutId: Int? = null,
    private val headUpBigLayoutId: Int? = null,
) {
    // An image that fails to load leaves the app icon, or no image.
    private val image: Bitmap? by lazy {
        // An empty path skips loading. runCatching catches any Throwable from loadBitmap and gives
        // null. Kotlin's default lazy is synchronized, so concurrent binds still load only once.
        if (msgData.imgPath.isEmpty()) null else runCatching { CommonUtils.loadBitmap(msgData.imgPath) }.getOrNull()
    }

    fun getViews(): RemoteViews = bind(layoutId)

    fun getBigViews(): RemoteViews = bind(bigLayoutId)

    fun getHeadUpViews(): RemoteViews? = headUpLayoutId?.let { bind(it) }

    fun getHeadUpBigViews(): RemoteViews? = headUpBigLayoutId?.let { bind(it) }

    /**
     * Every call creates a fresh RemoteViews, and every layout is filled through the same four
     * view ids.
     */
    private fun bind(layoutId: Int) = RemoteViews(Utils.getApp().packageName, layoutId).apply {
        setTextViewText(R.id.notification_id_title, msgData.title)
        setTextViewText(R.id.notification_id_content, msgData.content)
        setTextViewText(R.id.notification_id_btn, msgData.bundle?.getString(MsgData.KEY_BTN) ?: "")
        // The image is chosen in order: the loaded bitmap, then the app icon, then hiding the
        // image view. An appIconId of 0 counts as no icon.
        when {
            image != null -> setImageViewBitmap(R.id.notification_id_img, image)
            msgData.appIconId != 0 -> setImageViewResource(R.id.notification_id_img, msgData.appIconId)
            else -> setViewVisibility(R.id.notification_id_img, View.GONE)
        }
    }
}

/**
 * headUp adds the head-up pair; without it both head-up getters return null.
 */
class MediaView2(message: PushMsgBase, msgData: MsgData, headUp: Boolean = false) : MessageStyle(
    message, msgData, R.layout.notification_normal_style1, R.layout.notification_expand_style1,
    if (headUp) R.layout.notification_12_normal_style1 else null,
    if (headUp) R.layout.notification_12_expand_style1 else null,
)

/**
 * Style picks only the normal and big layouts; the head-up pair is always the style2 one.
 */
class SportView(message: PushMsgBase, msgData: MsgData, style: Style) : MessageStyle(
    message, msgData, style.layoutId, style.bigLayoutId,
    R.layout.notification_12_normal_style2, R.layout.notification_12_expand_style2,
) {
    enum class Style(val layoutId: Int, val bigLayoutId: Int) {
        T1(R.layout.notification_normal_style2, R.layout.notification_expand_style2),
        T2(R.layout.notification_normal_style3, R.layout.notification_expand_style3),
        /**
         * T3 uses the same style5 layouts as WaterTipView.
         */
        T3(R.layout.notification_normal_style5, R.layout.notification_expand_style5),
    }
}

class InsightView(message: PushMsgBase, msgData: MsgData) : MessageStyle(
    message, msgData, R.layout.notification_normal_style6, R.layout.notification_expand_style6,
    R.layout.notification_12_normal_style6, R.layout.notification_12_expand_style6,
)

class InteractiveView(message: PushMsgBase, msgData: MsgData) : MessageStyle(
    message, msgData, R.layout.notification_normal_style7, R.layout.notification_expand_style7,
    R.layout.notification_12_normal_style7, R.layout.notification_12_expand_style7,
)

/**
 * It passes no head-up layouts, so its head-up getters always return null.
 */
class WaterTipView(message: PushMsgBase, msgData: MsgData) : MessageStyle(
    message, msgData, R.layout.notification_normal_style5, R.layout.notification_expand_style5,
)
