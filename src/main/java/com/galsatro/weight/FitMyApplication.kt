/*
 * Sets up process-wide state before any component runs: the launch time, Utils and FitSpUtils, the
 * single FlutterEngine, notification handling and its channel, and the foreground service.
 * Utils.init comes early because other code here reads the application through Utils.getApp.
 */
package com.galsatro.weight

import analytics.CommonUtils
import analytics.FitSpUtils
import android.app.Application
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.Utils
import io.flutter.embedding.engine.FlutterEngine
import notification.FitNotifyManager

class FitMyApplication : Application() {

    companion object {
        /**
         * When this process started; media pushes wait 10 minutes after it.
         */
        var launchTime = 0L
    }

    override fun onCreate() {
        super.onCreate()
        launchTime = System.currentTimeMillis()
        Utils.init(this)
        FitSpUtils.init(this, true)
        CommonUtils.initWebViewDataDirectory(this)
        // Assigning the engine also builds FlutterEngineHolder.flutterMain from its DartExecutor.
        FlutterEngineHolder.engine = FlutterEngine(this)
        FitNotifyManager.init()
        // The resident and water bars post to this channel.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder("foreground_message", NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("FitResident").build()
        )
        FitNotificationService.startIfNotRunning(this)
    }
}
