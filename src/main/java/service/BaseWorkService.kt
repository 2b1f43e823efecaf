/*
 * onStartCommand asks shouldStopWork first, so a stop request wins even when no work is running.
 * Only otherwise does it start work that isWorkRunning reports as idle, which keeps repeated
 * starts from running the work twice. Returning START_STICKY asks the system to recreate the
 * service after it is killed, then with a null intent, so every hook must accept null.
 */
package service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationManagerCompat

/**
 * A service that runs one piece of work: a start runs it unless it should stop or already runs,
 * a stop request stops it, and a removed task reports the kill.
 */
abstract class BaseWorkService : Service() {

    abstract fun shouldStopWork(intent: Intent?, flags: Int, startId: Int): Boolean

    abstract fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean

    abstract fun startWork(intent: Intent?, flags: Int, startId: Int)

    abstract fun stopWork(intent: Intent?, flags: Int, startId: Int)

    abstract fun onWorkKilled(intent: Intent?)

    /**
     * The platform onBind below forwards here with flags set to null.
     */
    abstract fun onBind(intent: Intent?, flags: Void?): IBinder?

    open fun onDestroy(intent: Intent?) {
        // The default teardown stops the work with zero flags and a startId of 0.
        stopWork(intent, 0, 0)
    }

    /**
     * The foreground notification counts as enabled while the app's notifications are.
     */
    open fun FOREGROUND_NOTIFICATION_ENABLE(): Boolean =
        NotificationManagerCompat.from(this).areNotificationsEnabled()

    open fun onForegroundStarted() {
        Log.d("BaseWorkService", "onForegroundStarted: ${javaClass.simpleName}")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (shouldStopWork(intent, flags, startId)) {
            stopWork(intent, flags, startId)
        } else if (!isWorkRunning(intent, flags, startId)) {
            startWork(intent, flags, startId)
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = onBind(intent, null)

    override fun onTaskRemoved(rootIntent: Intent?) {
        onWorkKilled(rootIntent)
        // The kill is reported before the platform callback runs.
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        onDestroy(null)
        super.onDestroy()
    }
}
