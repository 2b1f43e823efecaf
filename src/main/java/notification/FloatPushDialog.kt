/*
 * Every show and dismiss is posted to a main-looper Handler, so window changes and the view field
 * run on the main thread in call order. show first removes any window still held, which keeps at
 * most one floating push on screen. The new view is inflated against the application context,
 * filled from MsgData, and added at the top as a full-width, non-focusable overlay.
 */
package notification

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import notify.PushMsgBase

/**
 * Shows a push as a floating window over other apps; only called once the overlay permission is
 * granted. A tap opens the push's page and closes the window.
 */
object FloatPushDialog {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * The window currently added, or null. It is only touched inside posted runnables.
     */
    private var view: View? = null

    private val windowManager: WindowManager
        get() = Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager

    fun show(message: PushMsgBase, msgData: MsgData) {
        handler.post {
            removeView()
            val context = Utils.getApp()
            val root = LayoutInflater.from(context).inflate(R.layout.notification_float_style1, null)
            root.findViewById<TextView>(R.id.notification_id_title).text = msgData.title
            root.findViewById<TextView>(R.id.notification_id_content).text = msgData.content
            root.findViewById<TextView>(R.id.notification_id_btn).text =
                msgData.bundle?.getString(MsgData.KEY_BTN) ?: ""
            root.setOnClickListener {
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context, not an activity.
                context.startActivity(
                    FitNotifyManager.createIntent(context, message, msgData)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                removeView()
            }
            // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath, and
            // TRANSLUCENT lets the layout's transparent parts show through.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.TOP }
            windowManager.addView(root, params)
            view = root
        }
    }

    fun dismiss() {
        handler.post { removeView() }
    }

    private fun removeView() {
        view?.let { windowManager.removeView(it) }
        // Clearing the field makes a second removeView do nothing.
        view = null
    }
}
