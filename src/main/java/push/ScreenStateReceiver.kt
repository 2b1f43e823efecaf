/*
 * Forwards two screen broadcasts to FitNotifyManager and ignores every other action. It holds no
 * state, so each delivery is handled on its own.
 */
package push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import notification.FitNotifyManager

/**
 * Unlock resumes the timed push check; screen on starts the media push check.
 */
class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_USER_PRESENT -> FitNotifyManager.resume()
            Intent.ACTION_SCREEN_ON -> FitNotifyManager.restartMediaCheck()
        }
    }
}
