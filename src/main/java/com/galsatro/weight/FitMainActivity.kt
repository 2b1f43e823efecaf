/*
 * Both onCreate and onNewIntent pass the intent to onPushClick, so a tap is handled whether the
 * activity is new or reused. onPushClick acts only when a push_host_type extra is present. It
 * first records the click time together with the optional source PushType. What happens next
 * depends on the source: a foreground tap that opens ALL_PLAN also records the red-dot click and
 * redraws the resident notification, and a media tap cancels that notification and forgets its id.
 */
package com.galsatro.weight

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import com.galsatro.weight.util.AdmobConsentObs
import notification.FitNotifyManager
import notification.PushHostType
import push.PushReminderManager

/**
 * The app's one screen; every push opens it.
 */
class FitMainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdmobConsentObs.monitorConsentString(this)
        onPushClick(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onPushClick(intent)
    }

    @Suppress("DEPRECATION")
    private fun onPushClick(intent: Intent) {
        // A normal launch carries no host type and stops here.
        val hostType = intent.getSerializableExtra("push_host_type") as? PushHostType ?: return
        val from = intent.getSerializableExtra("push_nav_from") as? PushType
        val now = System.currentTimeMillis()
        // One shared timestamp keeps the push click time and the red-dot click time equal.
        PushReminderManager.saveLastPushClickTime(now, from)
        when (hostType) {
            PushHostType.SYS_FOREGROUND -> if (intent.getSerializableExtra("push_nav_to") == PageType.ALL_PLAN) {
                PushReminderManager.saveWorkoutRedDotClickTime(now)
                FitNotificationService.showResidentNotification(true)
            }
            // Media notifications are ongoing, so a tapped one is cancelled here.
            PushHostType.MEDIA -> {
                // The id is 0 when the extra is absent.
                val id = intent.getIntExtra("push_id", 0)
                FitNotifyManager.cancelNotification(this, id)
                FitNotifyManager.removeNotifyId(id)
            }
            PushHostType.SYS_COMMON -> {}
        }
    }
}
