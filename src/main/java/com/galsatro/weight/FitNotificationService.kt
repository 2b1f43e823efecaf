/*
 * Keeps two ongoing notifications up to date from a service: a resident bar with id 12001 that
 * shows workout kcal, cups and steps, and a water bar with id 14001 that shows eight cup icons.
 * The numbers come from Flutter through FlutterEngineHolder.flutterMain callbacks, wrapped into
 * suspend calls. They fall back to zeroed data when the main run is not complete or a query
 * returns null. startWork schedules runPeriodicUpdate on one shared scheduler thread, first after
 * 5 s and then every minuteMillis. State such as residentData, lastNotifyTime and curCupCount
 * lives in the companion object, so every instance of the service shares it.
 */
package com.galsatro.weight

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import analytics.AppScopes
import analytics.CommonUtils
import analytics.FitAnalysis
import analytics.FitSpUtils
import analytics.hourMillis
import analytics.minuteMillis
import app.bridge.MainBridge
import app.bridge.wrapSuspend
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.pigeon.PigeonMain.FitResidentData
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import notification.PushHostType
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import push.PushReminderManager
import service.BaseWorkService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.math.abs

class FitNotificationService : BaseWorkService() {

    companion object {
        /**
         * Set false in onCreate and onDestroy, and set true in onStartForeground only when
         * FOREGROUND_NOTIFICATION_ENABLE() returns true; while it is true, startIfNotRunning does
         * not call startService.
         */
        var residentShown = false
        /**
         * Last data posted while notifications were enabled; isSameResidentData compares new data
         * against it to skip redundant reposts.
         */
        var residentData: FitResidentData? = null
        /**
         * Epoch millis of the last repost attempt in refreshForegroundNotification, used for the
         * one-hour window.
         */
        var lastNotifyTime = 0L
        private val TAG = FitNotificationService::class.java.simpleName

        // 单线程定时调度
        private val scheduler = Executors.newSingleThreadScheduledExecutor()
        /**
         * Order matters: index i shows the filled icon when i < curCupCount, so 3 cups fill the
         * first three icons.
         */
        private val waterCupIds = listOf(
            R.id.iv_water_1,
            R.id.iv_water_2,
            R.id.iv_water_3,
            R.id.iv_water_4,
            R.id.iv_water_5,
            R.id.iv_water_6,
            R.id.iv_water_7,
            R.id.iv_water_8
        )


        /**
         * Starts at -1 so the first fetched count, which is never below 0 here, always differs and
         * gets posted.
         */
        private var curCupCount = -1L

        /**
         * Serializes reportPermissionEveryDay, so overlapping calls from onStartForeground and the
         * periodic task cannot both read yesterday's stamp and track the same event twice.
         */
        private val mutex = Mutex()

        private fun runPeriodicUpdate() {
            refreshWaterNotification()
            showResidentNotification()
            reportPermissionEveryDay()
        }

        /**
         * Passes no force flag, so the repost is still subject to the same-data and one-hour
         * check.
         */
        @JvmStatic
        fun refreshResidentNotification() {
            showResidentNotification()
        }

        /**
         * Any exception from startService is swallowed, so a refused start is silent and
         * residentShown is left unchanged.
         */
        fun startIfNotRunning(context: Context) {
            if (residentShown) return
            try {
                context.startService(Intent(context, FitNotificationService::class.java))
            } catch (_: Exception) {
            }
        }


        /**
         * A null old value returns false, so the first call always reposts; only these four fields
         * count toward equality.
         */
        fun isSameResidentData(
            new: FitResidentData,
            old: FitResidentData?
        ): Boolean {
            if (old == null) return false
            return new.cups == old.cups &&
                    new.workout == old.workout &&
                    new.workoutDot == old.workoutDot &&
                    new.steps == old.steps
        }

        /**
         * One RemoteViews serves as both the collapsed and the expanded view. Each tappable area
         * gets its own PendingIntent, with request codes 1 to 3 that become 11002 to 11004, so
         * they do not replace one another.
         */
        fun buildForegroundNotification(context: Context, info: FitResidentData):
                Notification {
            val customView = RemoteViews(context.packageName, R.layout.notification_foreground_bar)

            // Visibility follows whether the stored red-dot click time is today, not
            // info.workoutDot.
            val dotVisibility = if (TimeUtils.isToday(PushReminderManager.getWorkoutRedDotClickTime())) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }


            val pt = PushType.RESIDENT
            customView.setViewVisibility(R.id.iv_workout_dot, dotVisibility)
            customView.apply {
                // toInt truncates, so 123.9 kcal shows as "123".
                setTextViewText(R.id.tv_workout, "${info.workout.toInt()} ${context.getString(R.string.fit_permanent_txt_kcal)}")
                setTextViewText(R.id.tv_cups, "${info.cups} ${context.getString(R.string.fit_push_btn_cups)}")
                setTextViewText(
                    R.id.tv_step,
                    CommonUtils.formatCount(info.steps.toFloat()) + " " + context.getString(R.string.fit_common_txt_steps)
                )

                // 0 or fewer cups shows the empty icon, 8 or more the full icon, and 1 to 7 one
                // shared icon; for example, 5 cups picks svg_water_cup_1.
                val resId = when {
                    info.cups <= 0 -> {
                        R.drawable.svg_water_cup_0
                    }

                    info.cups >= 8 -> {
                        R.drawable.svg_water_cup_4
                    }

                    else -> {
                        R.drawable.svg_water_cup_1
                    }
                }
                setImageViewResource(R.id.iv_cups, resId)

                // 1. 运动点击事件
                setOnClickPendingIntent(
                    R.id.ll_workout,
                    buildPendingIntent(context, pt, PageType.ALL_PLAN, 1)
                )

                // 2. 步数点击事件
                setOnClickPendingIntent(
                    R.id.ll_step,
                    buildPendingIntent(context, pt, PageType.STEP, 2)
                )

                // 3. 喝水点击事件
                setOnClickPendingIntent(
                    R.id.ll_cups,
                    buildPendingIntent(context, pt, PageType.WATER, 3)
                )
            }

            return NotificationCompat.Builder(context, "foreground_message").setColor(ContextCompat.getColor(context, R.color.c5))
                .setSmallIcon(R.drawable.ic_notice).setCustomContentView(customView)
                .setCustomBigContentView(customView)
                .setOngoing(true).setGroup("12001").build()
        }

        /**
         * Every intent targets FitMainActivity with the same fixed push_id. Intents that differ
         * only in extras match as PendingIntents, so the request code is what keeps them apart,
         * and FLAG_UPDATE_CURRENT replaces the extras of a matching one.
         */
        fun buildPendingIntent(
            context: Context,
            pushType: PushType,
            pageType: PageType,
            requestCode: Int,
            addParams: ((Bundle) -> Unit)? = null
        ): PendingIntent {
            // 创建显式 Intent
            val intent = Intent(
                context,
                FitMainActivity::class.java
            )
            intent.putExtra("push_host_type", PushHostType.SYS_FOREGROUND)
            intent.putExtra("push_nav_from", pushType)
            intent.putExtra("push_nav_to", pageType)
            intent.putExtra("push_id", 11001)
            // Built with the app class loader so the activity can unparcel values that addParams
            // puts in; addParams fills it before it is attached.
            val bundle = Bundle(Utils.getApp().classLoader)
            addParams?.invoke(bundle)
            intent.putExtra("push_other_params", bundle)

            return PendingIntent
                // 使用 Activity 类型的 PendingIntent
                .getActivity(
                    context,
                    requestCode + 11001,  // 请求码
                    intent,
                    CommonUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                )
        }

        /**
         * Draws icon i as filled when i < curCupCount; at 0 cups it hides the cup row and shows
         * the ll_cup_0 view instead.
         */
        fun buildWaterNotification(context: Context, curCupCount: Long): Notification {

            // Android 12 (S) and newer use their own layout.
            val layoutId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                R.layout.notification_12_water_bar
            else R.layout.notification_water_bar
            val customView = RemoteViews(context.packageName, layoutId)
            val pt = PushType.RESIDENT_WATER
            waterCupIds.forEachIndexed { index, id ->
                customView.setImageViewResource(
                    id, if (index < curCupCount) {
                        R.drawable.svg_ic_water_1
                    } else {
                        R.drawable.svg_ic_water_0
                    }
                )
            }
            if (curCupCount <= 0) {
                customView.setViewVisibility(R.id.fl_cup, View.GONE)
                customView.setViewVisibility(R.id.ll_cup_0, View.VISIBLE)
            } else {
                customView.setViewVisibility(R.id.fl_cup, View.VISIBLE)
                customView.setViewVisibility(R.id.ll_cup_0, View.GONE)
            }

            customView.setTextViewText(
                R.id.notification_id_btn,
                context.getString(R.string.fit_drink_btn_drink)
            )
            customView.setTextViewText(
                R.id.notification_id_title,
                context.getString(R.string.fit_permanent_txt_waterfirstcup)
            )

            // Same thresholds as the resident bar: 0 or fewer, 8 or more, and 1 to 7 in between.
            val resId = when {
                curCupCount <= 0 -> {
                    R.drawable.svg_water_cup_0
                }

                curCupCount >= 8 -> {
                    R.drawable.svg_water_cup_4
                }

                else -> {
                    R.drawable.svg_water_cup_1
                }
            }
            customView.setImageViewResource(
                R.id.iv_cup,
                resId
            )
            // Request code 0 becomes 11001; the count goes into push_other_params under
            // key_cur_cup so the water page receives it.
            val pi = buildPendingIntent(
                context,
                pt,
                PageType.WATER,
                0
            ) {
                it.putLong("key_cur_cup", curCupCount)
            }


            return NotificationCompat.Builder(context, "foreground_message").setColor(
                ContextCompat.getColor(
                    context,
                    R.color.c5
                )
            ).setSmallIcon(R.drawable.ic_notice).setCustomContentView(customView)
                .setCustomBigContentView(customView).setOngoing(true).setGroup("14001").setContentIntent(pi).build()
        }

        /**
         * Fallback data of zeros with workoutDot set to true, used before the main run completes
         * or when Flutter cannot answer.
         */
        fun emptyResidentData(): FitResidentData {
            return FitResidentData.Builder()
                .setWorkout(0.0)
                .setWorkoutDot(true)
                .setSteps(0)
                .setCups(0)
                .build()
        }

        /**
         * Returns empty data when the main run is not complete or no flutterMain exists; otherwise
         * it suspends until queryResidentData calls back, and a null result is tracked and
         * replaced by the empty data.
         */
        private suspend fun newResidentInfo(): FitResidentData =
            if (!MainBridge.accessor.isMainRunComplete()) {
                emptyResidentData()
            } else {
                val defaultData = emptyResidentData()
                val flutterMain =
                    FlutterEngineHolder.flutterMain ?: return defaultData
                wrapSuspend<FitResidentData> { continuation ->
                    flutterMain.queryResidentData { result ->
                        if (result == null) {
                            FitAnalysis.trackEvent("fit_Android_getfail_fromflutter")
                            continuation.resume(defaultData)
                        } else {
                            continuation.resume(result)
                        }
                    }
                }
            }

        /**
         * Skips the repost only when the data is unchanged, force is false and at most an hour has
         * passed. With the same data, 30 min later it skips and 61 min later it reposts; changed
         * data always reposts.
         */
        @SuppressLint("MissingPermission")
        private suspend fun refreshForegroundNotification(
            context: Context, force: Boolean
        ) {
            val new = newResidentInfo()
            val now = System.currentTimeMillis()
            // abs keeps a clock moved backwards from making the gap negative and skipping forever.
            if (isSameResidentData(new, residentData) && !force && abs(
                    now - lastNotifyTime
                ) <= hourMillis
            ) {
                return
            }
            // Set before notify, so a failed post still starts a new one-hour window.
            lastNotifyTime = now
            try {
                NotificationManagerCompat.from(context).notify(
                    12001,
                    buildForegroundNotification(context, new)
                )
                // residentData is stored only while notifications are enabled, so after they are
                // turned back on, the data differs from the stale copy and gets reposted.
                if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    residentData = new
                    recordShowTime()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                FitAnalysis.trackEvent("fit_permanent_show_fail")
            }
        }


        /**
         * Tracks fit_permanent_showonce the first time per calendar day and fit_permanent_show
         * when more than 3 hours have passed since the stored time; either one rewrites the stamp.
         * With a stamp of yesterday 23:00 and a post at 08:00, both fire; with a stamp of today
         * 09:00, a post at 11:00 fires neither and one at 13:00 fires only fit_permanent_show.
         */
        private fun recordShowTime() {
            val oldTime = FitSpUtils.getLong(
                "KEY_FOREGROUND_NOTIFICATION_SHOW_TIME",
                0L
            )
            val firstTime = !TimeUtils.isToday(oldTime)
            val now = System.currentTimeMillis()
            if (firstTime) {
                FitAnalysis.trackEvent("fit_permanent_showonce")
                FitSpUtils.putLong(
                    "KEY_FOREGROUND_NOTIFICATION_SHOW_TIME",
                    System.currentTimeMillis()
                )
            }
            if (abs(
                    now - oldTime
                ) > 3 * hourMillis
            ) {
                FitAnalysis.trackEvent("fit_permanent_show")
                FitSpUtils.putLong(
                    "KEY_FOREGROUND_NOTIFICATION_SHOW_TIME",
                    System.currentTimeMillis()
                )
            }
        }


        /**
         * 从 Flutter 获取当前喝水杯数，有变化或强制时刷新喝水通知
         */
        @SuppressLint("MissingPermission")
        fun refreshWaterNotification(force: Boolean = false) {
            // Returns early while notifications are disabled, leaving curCupCount untouched so the
            // next enabled call compares against the last posted count.
            GlobalScope.launch {
                val context = Utils.getApp()
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    return@launch
                }
                try {
                    // 0 is used when the main run is incomplete, no flutterMain exists, or Flutter
                    // returns null.
                    val cupCount = if (MainBridge.accessor.isMainRunComplete()) {
                        FlutterEngineHolder.flutterMain?.let {
                            wrapSuspend<Long> { inner ->
                                it.getCurDrinkCount {
                                    if (it == null) {
                                        FitAnalysis.trackEvent("fit_Android_getfail_fromflutter")
                                        inner.resume(0L)
                                    } else {
                                        inner.resume(it)
                                    }
                                }
                            }
                        } ?: 0L
                    } else 0L
                    // curCupCount is updated before notify, and exceptions are swallowed, so a
                    // failed post is not retried until the count changes or force is passed.
                    if (cupCount != curCupCount || force) {
                        curCupCount = cupCount
                        NotificationManagerCompat.from(context)
                            .notify(
                                14001,
                                buildWaterNotification(context, curCupCount)
                            )
                    }
                } catch (_: Exception) {
                }
            }
        }

        /**
         * Fire-and-forget: the caller is not suspended and gets no result.
         */
        fun showResidentNotification(force: Boolean = false) {
            GlobalScope.launch {
                refreshForegroundNotification(Utils.getApp(), force)
            }
        }

        /**
         * Each enabled permission is reported at most once per calendar day, each with its own
         * stored stamp; a permission that is off leaves its stamp unchanged.
         */
        private fun reportPermissionEveryDay() {
            AppScopes.defaultScope.launch {
                mutex.withLock {
                    val context = Utils.getApp()
                    if (PermissionUtils.isGrantedDrawOverlays()) {
                        val time =
                            FitSpUtils.getLong(
                                "KEY_ALERT_WINDOW_PERMISSION_REPORT",
                                0
                            )
                        if (!TimeUtils.isToday(time)) {
                            FitAnalysis.trackEvent(
                                "fit_float_on"
                            )
                            FitSpUtils.putLong(
                                "KEY_ALERT_WINDOW_PERMISSION_REPORT",
                                System.currentTimeMillis()
                            )
                        }
                    }
                    if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        val time =
                            FitSpUtils.getLong(
                                "KEY_NOTIFY_PERMISSION_REPORT",
                                0
                            )
                        if (!TimeUtils.isToday(time)) {
                            FitAnalysis.trackEvent(
                                "fit_notification_on"
                            )
                            FitSpUtils.putLong(
                                "KEY_NOTIFY_PERMISSION_REPORT",
                                System.currentTimeMillis()
                            )
                        }
                    }
                }
            }

        }
    }

    /**
     * Per instance, while the scheduler is shared; null or cancelled means no periodic task from
     * this instance.
     */
    private var workFuture: ScheduledFuture<*>? = null

    /**
     * Always false, so this service never asks to stop its own work.
     */
    override fun shouldStopWork(intent: Intent?, flags: Int, startId: Int): Boolean {
        return false
    }

    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean {
        val running = workFuture != null && !workFuture!!.isCancelled
        Log.d(TAG, "isWorkRunning: $running")
        return running
    }

    override fun onWorkKilled(intent: Intent?) {
        // 空实现就行
    }

    /**
     * Returns a plain Binder with no interface, so binders can connect but call nothing.
     */
    override fun onBind(intent: Intent?, flags: Void?): IBinder? {
        Log.d(TAG, "onBind: ")
        return Binder()
    }

    /**
     * Clearing the flag lets startIfNotRunning start the service again.
     */
    override fun onDestroy(intent: Intent?) {
        residentShown = false
        super.onDestroy(intent)
    }

    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
        Log.d(TAG, "startWork: ${Process.myPid()}")
        // Guard so repeated startWork calls do not stack several fixed-rate tasks.
        if (workFuture == null || workFuture!!.isCancelled) {
            // Fixed rate: runs start 5000 ms after scheduling and then every minuteMillis from
            // that start.
            workFuture = scheduler.scheduleAtFixedRate(
                { runPeriodicUpdate() },
                5000L,
                minuteMillis,
                TimeUnit.MILLISECONDS
            )
        }
    }

    override fun stopWork(intent: Intent?, flags: Int, startId: Int) {
        // cancel(true) interrupts a run in progress, and clearing the field lets startWork
        // schedule again.
        workFuture?.cancel(true)
        workFuture = null
        Log.d(TAG, "stopWork: ")
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        residentShown = false
        // Passes force true, so this path does not call onForegroundStarted.
        GlobalScope.launch {
            onStartForeground(true)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Passes force false, so onForegroundStarted runs after this post.
        GlobalScope.launch {
            onStartForeground(false)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Posts the resident notification through startForeground with no same-data or one-hour check,
     * and lastNotifyTime is not updated. It also triggers the daily permission report and a
     * non-forced water refresh.
     */
    suspend fun onStartForeground(force: Boolean) {
        reportPermissionEveryDay()
        if (!residentShown && FOREGROUND_NOTIFICATION_ENABLE()) {
            residentShown = true
        }

        try {
            val data = newResidentInfo()
            // Uses the same id 12001 as refreshForegroundNotification, so both update one
            // notification.
            startForeground(
                12001,
                buildForegroundNotification(this, data)
            )
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                residentData = data
                recordShowTime()
            }
        } catch (t: Throwable) {
            // Errors are only printed; unlike refreshForegroundNotification, no failure event is
            // tracked, and the water refresh still follows.
            t.printStackTrace()
        }
        refreshWaterNotification()
        if (!force) {
            onForegroundStarted()
        }

    }

}
