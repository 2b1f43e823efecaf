/*
 * Base for media-style pushes: buildNotification renders them with MediaView2, subclasses supply
 * the icon through getIconRes, and buildActions yields the buttons. By default there is one
 * details button whose PendingIntent comes from buildPendingIntent, which marks the intent with
 * PushHostType.MEDIA before wrapping it. Subclasses that need other buttons override buildActions.
 */
package notify

import android.app.PendingIntent
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import notifystyle.MediaView2
import notification.FitNotifyManager
import notification.PushHostType

abstract class MediaMsg(
    pageType: PageType,
    pushType: PushType,
) : PushMsgBase(
    showMode = ShowMode.IMPOTENT,
    pageType = pageType,
    pushType = pushType,
) {
    abstract fun getIconRes(): Int

    open fun buildActions(message: PushMsgBase, msgData: MsgData, requestCode: Int): List<ActionButton> {
        return listOf(
            ActionButton(R.drawable.push_details, buildPendingIntent(message, msgData, requestCode))
        )
    }

    fun buildPendingIntent(message: PushMsgBase, msgData: MsgData, requestCode: Int): PendingIntent {
        val intent = FitNotifyManager.createIntent(Utils.getApp(), message, msgData, requestCode)
        // The host-type extra is added before createPendingIntent is called, so the wrapped intent
        // already carries it.
        intent.putExtra("push_host_type", PushHostType.MEDIA)
        return FitNotifyManager.createPendingIntent(Utils.getApp(), message, msgData, intent, requestCode)
    }

    override fun buildNotification(data: MsgData): MediaView2 {
        return MediaView2(this, data)
    }

    /**
     * Pairs a drawable resource with the PendingIntent that tapping the button fires.
     */
    class ActionButton(
        @param:DrawableRes
        val iconRes: Int, val pendingIntent: PendingIntent,
    )
}
