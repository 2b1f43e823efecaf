/*
 * Decides when to post fitness reminder pushes, picks which message type to send, and shows it as
 * a heads-up notification, a floating dialog or a media-style notification. init registers the
 * message types, creates the channel, starts a repeating check every intervalSeconds on a
 * single-thread executor and registers a screen-state receiver; resume and restartMediaCheck start
 * the same kinds of check from outside. Each regular check runs checkNotification under mutex,
 * passes a chain of gates, sorts msgList by priority and hands the first message that agrees to
 * send to showNotification. Media checks go through checkMediaNotification under mediaMutex with
 * their own gates and mediaMsgList. Posted media ids are kept in pushIds, and pushCount caps
 * regular pushes at five until the next resume.
 */
package notification

import analytics.AppScopes
import analytics.DayTimeUtils
import analytics.FitAnalysis
import analytics.FitSpUtils
import analytics.CommonUtils
import analytics.minuteMillis
import analytics.secondMillis
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import appstate.ShownPushRecorder
import app.bridge.MainBridge
import app.bridge.wrapSuspend
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.FitMainActivity
import com.galsatro.weight.FitMyApplication
import com.galsatro.weight.FlutterEngineHolder
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.notification.msg.MsgData
import com.galsatro.weight.pigeon.PigeonMain
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import notify.DietGenerateMsg
import notify.DietTipsMsg
import notify.InsightMsg
import notify.InteractiveMsg
import notify.KnowledgeMediaMsg
import notify.MediaMsg
import notify.MediaStepMsg
import notify.PlanSportMediaMsg
import notify.PushMsgBase
import notify.QuizMediaMsg
import notify.SportKnowledge1Msg
import notify.SportTipMsg
import notify.StepMsg
import notify.WaterKnowledgeMsg
import notify.WaterMediaMsg
import notify.WaterTipMsg
import push.PushReminderManager
import push.ScreenStateReceiver
import notifystyle.MessageStyle
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.random.Random

object FitNotifyManager {

    private var lastNotifyId: Int? = null

    /**
     * Period in seconds of the repeating check scheduled in init; the first run comes 10 seconds
     * after scheduling.
     */
    private val intervalSeconds = 60L
    /**
     * One thread runs every periodic tick, so ticks never overlap; each tick only launches a
     * coroutine and returns.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * Handle to the repeating check, kept so a later init can cancel it before scheduling a new
     * one.
     */
    private var periodicTask: ScheduledFuture<*>? = null
    /**
     * The latest regular-check coroutine; checkNotificationInScope cancels it before launching a
     * new one, so a newer request replaces a pending one.
     */
    private var checkJob: Job? = null

    /**
     * Ids of posted media notifications in posting order; showMediaNotification removes from the
     * front when the cap is reached, and cancelAllNotifications cancels and clears them all.
     */
    private val pushIds = mutableListOf<Int>()

    /**
     * Regular pushes shown since the last resume; checkNotification sends nothing once it reaches
     * 5, and only a check from resume resets it to 0.
     */
    private var pushCount = 0

    /**
     * Registered regular message types. resortMsg sorts this list in place while other code may be
     * iterating it; a copy-on-write list gives each reader a stable snapshot.
     */
    private val msgList = CopyOnWriteArrayList<PushMsgBase>()
    /**
     * Serializes checkNotification so two checks never evaluate the gates and pick a message at
     * the same time.
     */
    private val mutex = Mutex()
    /**
     * True while a check from resume waits out its random delay; other check requests return at
     * once during that wait, so they neither cancel it nor run ahead of it.
     */
    private val unlockDelay = AtomicBoolean(false)

    /**
     * Used with powerManager to tell whether the device is on and unlocked.
     */
    private val keyguardManager =
        Utils.getApp().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    /**
     * isInteractive reports whether the screen is on; both checks read it for each message.
     */
    private val powerManager =
        Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager

    /**
     * Serializes media checks the way mutex serializes regular ones; the two locks are separate,
     * so a media check does not wait for a regular one.
     */
    private val mediaMutex = Mutex()
    /**
     * The latest media check, cancelled by restartMediaCheck before a new one starts.
     */
    private var mediaJob: Job? = null

    /**
     * Fixed media message types; resortMsg sorts this list in place through a cast to MutableList.
     */
    private val mediaMsgList: List<MediaMsg> by lazy {
        listOf(
            KnowledgeMediaMsg(),
            WaterMediaMsg(),
            PlanSportMediaMsg(),
            MediaStepMsg(),
            QuizMediaMsg()
        )
    }

    /**
     * Created on the first media notification; its session token goes into every MediaStyle built
     * in showMediaNotification.
     */
    private val mediaSession: MediaSessionCompat by lazy {
        MediaSessionCompat(
            Utils.getApp(),
            "MusicPlayerService"
        ).apply {
            //设置接收传输控制和队列命令
            setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS)
        }
    }

    //最多显示多少个媒体通知
    private val maxMediaCount by lazy {
        // Cap compared with pushIds.size in showMediaNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            5
        } else {
            3
        }
    }

    /**
     * Offset added to 1000000 to form each media notification id; it grows by 20 after each post,
     * so ids run 1000000, 1000020, 1000040 and so on.
     */
    private var mediaNotifyId = 0

    /**
     * The context the screen receiver was registered with; init compares it by identity to avoid a
     * second registration.
     */
    private var receiverApp: Context? = null

    fun init() {
        val context = Utils.getApp()

        createChannelIfNeeded(context)

        // Clearing first makes a repeated init end with the same nine types in this order instead
        // of a growing list.
        msgList.clear()

        this.addMsgType(SportKnowledge1Msg())
        this.addMsgType(SportTipMsg())
        this.addMsgType(DietGenerateMsg())
        this.addMsgType(DietTipsMsg())
        this.addMsgType(WaterKnowledgeMsg())
        this.addMsgType(WaterTipMsg())
        this.addMsgType(StepMsg())
        this.addMsgType(InteractiveMsg())
        this.addMsgType(InsightMsg())

        // Cancelling an existing task first keeps a repeated init from running two periodic
        // checks.
        periodicTask?.cancel(true)
        // True when there was no task or the cancel took effect; the new task first runs after 10
        // seconds and then every intervalSeconds.
        if (periodicTask?.isCancelled != false) {
            periodicTask = executor.scheduleAtFixedRate(
                { periodicCheck() },
                10,
                intervalSeconds,
                TimeUnit.SECONDS
            )
        }

        // One receiver per app: a repeated init call does not register a second one.
        if (receiverApp === context) return
        receiverApp = context
        // The receiver listens for the screen turning on and for the user unlocking.
        Utils.getApp().registerReceiver(ScreenStateReceiver(), IntentFilter().apply {
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_SCREEN_ON)
        })
    }

    /**
     * Runs on the executor thread and passes no resume flag, so no random delay applies.
     */
    private fun periodicCheck() {
        checkNotificationInScope()
    }

    fun resume() {
        // Clearing the flag first lets the call below through even if an earlier resume delay is
        // still pending; that pending job is then cancelled and replaced.
        unlockDelay.set(false)
        checkNotificationInScope(true)
    }

    fun restartMediaCheck() {
        // Cancelling the previous media job means only the newest request goes on; the mutex keeps
        // a job already inside checkMediaNotification from overlapping with the new one.
        mediaJob?.cancel()
        mediaJob = AppScopes.ioScope.launch {
            mediaMutex.withLock {
                checkMediaNotification()
            }
        }
    }

    fun resetMediaCheck() {
        restartMediaCheck()
    }

    private fun getNotificationManager(context: Context): NotificationManagerCompat {
        return NotificationManagerCompat.from(context)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannel(highImportance: Boolean): NotificationChannel {
        val importance: Int
        val channelId: String
        // highImportance picks a high-importance channel or a low-importance one; init creates
        // only the high one, which the builders here post to.
        if (highImportance) {
            importance = NotificationManager.IMPORTANCE_HIGH
            channelId = "Fit_Channel_Id_Push"
        } else {
            importance = NotificationManager.IMPORTANCE_LOW
            channelId = "Fit_channel_id_push_low"
        }

        // Both channels share the display name and have lights and vibration off, so importance
        // and id are the only differences.
        return NotificationChannel(channelId, "FitPush", importance)
            .apply {
                enableLights(false)
                enableVibration(false)
            }
    }

    private fun createChannelIfNeeded(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // Channels exist only from API 26; creating a channel whose id already exists does not
        // change its importance, so a repeated init keeps the user's channel settings.
        getNotificationManager(context).createNotificationChannel(createChannel(true))
    }

    /**
     * 获取一个Intent notification 通知
     */
    fun createIntent(
        context: Context,
        message: PushMsgBase,
        msgData: MsgData,
        pushId: Int? = null,
    ): Intent {
        // An explicit pushId wins over the one in msgData; showMediaNotification passes its own
        // notification id here.
        val id = pushId ?: msgData.pushId
        return Intent(context, FitMainActivity::class.java).apply {
            // The extras bundle is cloned, so later changes to msgData.bundle itself do not reach
            // the intent; a null bundle stays null.
            putExtra("push_other_params", msgData.bundle?.clone() as Bundle?)
            putExtra("push_host_type", PushHostType.SYS_COMMON)
            putExtra("push_nav_from", message.pushType)
            putExtra("push_nav_to", message.pageType)
            putExtra("push_id", id)
        }
    }

    /**
     * 获取一个PendingIntent, 用于跳转页面
     */
    fun createPendingIntent(
        context: Context,
        message: PushMsgBase,
        msgData: MsgData,
        intent: Intent? = null,
        pushId: Int? = null,
    ): PendingIntent {
        // The push id doubles as the request code, so each id gets its own PendingIntent; with
        // FLAG_UPDATE_CURRENT a second request for the same id keeps that PendingIntent and
        // replaces its extras with the new intent's.
        return PendingIntent.getActivity(
            context,
            pushId ?: msgData.pushId, intent ?: createIntent(context, message, msgData, pushId),
            CommonUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    fun trackPushShow(type: PigeonMain.PushType) {
        // Each show event also starts an analytics session.
        FitAnalysis.trackEventWithParams("fit_push_show", FitAnalysis.pushShowParams(type))
        FitAnalysis.startSession()
    }

    fun addMsgType(msg: PushMsgBase) {
        // contains compares with equals, so a type equal to one already registered is ignored.
        if (!msgList.contains(msg)) {
            msgList.add(msg)
        }
    }

    /**
     * null is ignored; only the id is dropped from pushIds, and the notification itself is not
     * cancelled here.
     */
    fun removeNotifyId(id: Int?) {
        if (id != null) {
            pushIds.remove(id)
        }
    }

    fun cancelNotification(context: Context, id: Int) {
        Log.d("checkNotification", "cancel id->$id")
        getNotificationManager(context).cancel(id)
    }

    fun cancelAllNotifications() {
        // Only ids in pushIds, which this code fills only with media notification ids; regular
        // ones are cancelled through their base ids in clearAll.
        if (pushIds.isNotEmpty()) {
            val context = Utils.getApp()
            val notificationManager = getNotificationManager(context)
            for (id in pushIds) {
                notificationManager.cancel(id)
            }
            pushIds.clear()
        }
    }

    /**
     * Cancels media notifications, dismisses the float dialog, then cancels the notification at
     * MsgData.baseIdOf for each registered type.
     */
    fun clearAll() {
        cancelAllNotifications()
        FloatPushDialog.dismiss()

        val context = Utils.getApp()
        val notificationManager = getNotificationManager(context)
        for (msg in msgList) {
            notificationManager.cancel(MsgData.baseIdOf(msg.pushType))
        }
    }

    private fun checkVideoInsight(msgData: MsgData) {
        // parseBoolean is true only for "true" in any letter case; a missing key gives the empty
        // default and a missing bundle gives null, both false.
        val isVideo = try {
            java.lang.Boolean.parseBoolean(
                msgData.bundle?.getString(
                    "KEY_IS_VIDEO", ""
                )
            )
        } catch (e: Exception) {
            false
        }

        if (!isVideo) {
            return
        }

        // The video-insight event fires at most once per calendar day: the stored time of the last
        // fire is checked with isToday and replaced on each fire, e.g. fired this morning means a
        // video insight this evening is not tracked.
        val lastInsightShowTime = FitSpUtils.getLong("KEY_INSIGHT_NOTIFICATION_SHOW_TIME", 0L)
        if (!TimeUtils.isToday(lastInsightShowTime)) {
            FitAnalysis.trackEvent("fit_push_insight_videoshow")
            FitAnalysis.startSession()
            FitSpUtils.putLong("KEY_INSIGHT_NOTIFICATION_SHOW_TIME", System.currentTimeMillis())
        }
    }

    private fun showNotification(
        message: PushMsgBase,
        data: Any?,
        canShowFloat: Boolean,
        isNotificationEnable: Boolean
    ) {
        val context = Utils.getApp().baseContext
        // Media messages take the media path and update only the media push time; they touch
        // neither pushCount nor the daily count.
        if (message is MediaMsg) {
            showMediaNotification(context, message, data)
            PushReminderManager.saveLastMediaPushTime(System.currentTimeMillis())
        } else {
            // The float dialog is used only when the overlay permission is granted and the message
            // allows the float.
            val showFloat = message.allowsFloat(canShowFloat, isNotificationEnable) && canShowFloat
            // Show tracking here covers only the system notification; this method sends no show
            // event when the float dialog is used.
            if (!showFloat) {
                trackPushShow(message.pushType)
            }
            showHeadUpNotification(context, message, data, showFloat)
            // These values are saved as soon as the show starts, before the asynchronous post
            // finishes, so the three-minute gate in checkNotification counts from here.
            PushReminderManager.saveLastPushTime(System.currentTimeMillis())
            PushReminderManager.saveDailyPushCount(message.pushType)
        }
    }

    private fun showFloatDialog(message: PushMsgBase, msgData: MsgData) {
        FloatPushDialog.show(message, msgData)
        Log.d("checkNotification", "showFloatDialog: ")
    }

    private fun buildHeadUpNotification(
        context: Context,
        message: PushMsgBase,
        msgData: MsgData,
        style: MessageStyle
    ): Notification {
        // The style supplies four view sets; only the head-up pair or the plain pair is used,
        // chosen below.
        val views = style.getViews()
        val bigViews = style.getBigViews()
        val headUpViews = style.getHeadUpViews()
        val headUpBigViews = style.getHeadUpBigViews()

        Log.d("checkNotification", "createNotificationWithHeadUp: priority max")
        lastNotifyId = null

        // The channel id matches the one created in init, and PRIORITY_MAX only takes effect below
        // API 26, where channel importance does not apply. The group key is built from the current
        // millisecond, so posts at different moments do not share a group.
        val builder = NotificationCompat.Builder(context, "Fit_Channel_Id_Push")
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setColor(ContextCompat.getColor(context, R.color.c5))
            .setSmallIcon(R.drawable.ic_notice)
            .setAutoCancel(true)
            .setGroup("push_" + System.currentTimeMillis())
            .setContentText(msgData.title)
            .setContentIntent(createPendingIntent(context, message, msgData))

        //创建视图布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && headUpViews != null) {
            // From API 31 with head-up views available, the same head-up views serve as both the
            // heads-up and the collapsed layout; otherwise the plain views and big views are used.
            builder.setCustomHeadsUpContentView(headUpViews)
            builder.setCustomContentView(headUpViews)
            builder.setCustomBigContentView(headUpBigViews)
        } else {
            builder.setCustomContentView(views)
            builder.setCustomBigContentView(bigViews)
        }

        return builder.build()
    }

    @SuppressLint("MissingPermission")
    private fun showMediaNotification(
        context: Context,
        message: MediaMsg,
        data: Any?
    ) {
        // Message data, actions and the large icon are built on the default dispatcher; posting
        // and every change to pushIds and mediaNotifyId happen on Main.
        AppScopes.defaultScope.launch {
            val msgData = message.createMsgData(data)
            //媒体通知id从1000000起
            val notifyId = mediaNotifyId + 1000000
            val actions = message.buildActions(message, msgData, notifyId)
            // Every action index goes into the compact view, e.g. three actions give [0, 1, 2].
            val compactActions = IntArray(actions.size) { it }
            val largeIcon = CommonUtils.loadResourceBitmap(context, message.getIconRes())
            val intent = createIntent(Utils.getApp(), message, msgData, notifyId)
            // Replaces the SYS_COMMON host type put by createIntent, so a tap on a media
            // notification reaches the activity marked as MEDIA.
            intent.putExtra("push_host_type", PushHostType.MEDIA)
            val pendingIntent = createPendingIntent(context, message, msgData, intent, notifyId)
            val notificationManager = getNotificationManager(context)
            withContext(Dispatchers.Main) {
                // Cancels the oldest ids so that after this post the count equals maxMediaCount;
                // e.g. with a cap of 5 and five shown, cancelCount is 5 + 1 - 5 = 1, leaving four
                // plus the new one.
                if (pushIds.size >= maxMediaCount) {
                    val cancelCount = pushIds.size + 1 - maxMediaCount
                    for (i in 0 until cancelCount) {
                        val id = pushIds.first()
                        notificationManager.cancel(id)
                        pushIds.remove(id)
                        Log.d("checkNotification", "showMedia:cancel id->$id")
                    }
                    // The pause puts time between the cancels and the new post.
                    delay(500L)
                }

                val builder = NotificationCompat.Builder(context, "Fit_Channel_Id_Push")
                    .setContentTitle(msgData.title)
                    .setContentText(msgData.content)
                for (action in actions) {
                    // Actions are added with empty titles, so only their icons identify them.
                    builder.addAction(action.iconRes, "", action.pendingIntent)
                }
                val style = MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
                    .setShowCancelButton(false)
                    .setShowActionsInCompactView(*compactActions)
                // Marked ongoing, so the user's clear-all does not remove it; it goes away through
                // the cancels in this file.
                val notification = builder
                    .setColor(ContextCompat.getColor(context, R.color.c5))
                    .setSmallIcon(R.drawable.ic_notice)
                    .setLargeIcon(largeIcon)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(style)
                    .build()
                notificationManager.notify(notifyId, notification)
                pushIds.add(notifyId)
                // The id is recorded as a string, as the heads-up path does with its push id.
                ShownPushRecorder.record(notifyId.toString())
                Log.d("checkNotification", "showMedia:show id->$notifyId")
                FitAnalysis.trackEventWithParams("fit_media_show", FitAnalysis.mediaShowParams(message.pushType))
                FitAnalysis.startSession()
                // Stepping by 20 after each post keeps consecutive ids apart; nothing in this file
                // resets the offset.
                mediaNotifyId += 20
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun showHeadUpNotification(
        context: Context,
        message: PushMsgBase,
        data: Any?,
        showFloat: Boolean
    ) {
        // The outer scope runs on Main; data creation, view building and tracking move to IO, and
        // only the cancels and the recording go back to Main.
        MainScope().launch {
            val notificationManager = getNotificationManager(context)
            launch(Dispatchers.IO) {
                val msgData = message.createMsgData(data)
                val views = message.buildNotification(msgData)
                // SPORT_TIP logs an extra event named with the key_push_sub value; a missing key
                // gives an empty suffix and a missing bundle gives the text "null".
                if (message.pushType == PigeonMain.PushType.SPORT_TIP) {
                    val sub = msgData.bundle?.getString("key_push_sub", "")
                    FitAnalysis.trackEventWithValue("fit_push_remindershow", "fit_push_remindershow_$sub")
                    FitAnalysis.startSession()
                } else if (message.pushType == PigeonMain.PushType.INSIGHT) {
                    checkVideoInsight(msgData)
                }

                withContext(Dispatchers.Main) {
                    lastNotifyId?.let {
                        notificationManager.cancel(it)
                    }
                    val pushId = msgData.pushId
                    ShownPushRecorder.record(pushId.toString())
                    // Any notification already posted under the same push id is cancelled before
                    // the new one, and the 500 ms pause below separates that cancel from the
                    // repost.
                    notificationManager.cancel(pushId)
                }

                delay(500L)

                // showFloat chooses the float dialog instead of a system notification; the two are
                // never both shown.
                if (showFloat) {
                    showFloatDialog(message, msgData)
                } else {
                    val notification = buildHeadUpNotification(context, message, msgData, views)
                    notificationManager.notify(msgData.pushId, notification)
                }
                // Counted for both the float dialog and the system notification.
                pushCount++

                launch(Dispatchers.Main) {
                    // Tells the Flutter side which type was shown; its reply is ignored.
                    FlutterEngineHolder.flutterMain?.onPushShow(message.pushType.name) { }
                }
            }
        }
    }

    /**
     * 执行点制定时检查
     */
    fun checkNotificationInScope(isFromResume: Boolean = false) {
        // During a resume wait this returns without touching checkJob, so periodic ticks cannot
        // cancel the pending resume check.
        if (unlockDelay.get()) {
            Log.d("checkNotification", "checkNotificationInScope: isUnlockDelay->$unlockDelay")
            return
        }
        // A newer request replaces an unfinished older one.
        checkJob?.cancel()
        checkJob = AppScopes.ioScope.launch {
            try {
                if (isFromResume) {
                    unlockDelay.set(true)
                    // The wait is a random whole number from 5 to 10, times secondMillis, because
                    // nextInt's upper bound is exclusive.
                    delay(Random.nextInt(5, 11) * secondMillis)
                }
                // Cleared before taking the mutex, so ticks are let through again once the wait
                // ends.
                unlockDelay.set(false)
                mutex.withLock {
                    if (isFromResume) {
                        // Only a check from resume starts a new count of five.
                        pushCount = 0
                    }
                    checkNotification()
                }
            } finally {
                // Also clears the flag when the job is cancelled during its delay, so a cancelled
                // resume check never leaves later checks blocked.
                unlockDelay.set(false)
            }
        }
    }

    private suspend fun checkNotification() {
        // Each gate below returns without sending: main startup not complete, app in the
        // foreground, too soon after install, no way to show anything, or under three minutes
        // since the last push.
        if (!MainBridge.accessor.isMainRunComplete()) {
            Log.d("checkNotification", "flutterMain not complete")
            return
        }

        Log.d("checkNotification", "check: ")
        if (AppUtils.isAppForeground()) {
            //判断是否在前台
            Log.d("checkNotification", "is Foreground: ")
            return
        }

        //未满10分钟，不push
        if (!withContext(Dispatchers.Default) { enableToShow() }) {
            Log.d("checkNotification", "not able show")
            return
        }

        val canShowFloat = PermissionUtils.isGrantedDrawOverlays()
        val isNotificationEnable = NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled()

        // Needs at least one way to show: the overlay permission for the float dialog or enabled
        // notifications.
        if (!canShowFloat && !isNotificationEnable) {
            Log.d("checkNotification", "without notification permission: ")
            return
        }
        Log.d("checkNotification", "check: canShowFloat->$canShowFloat")

        val today = DayTimeUtils.currentDayMillis()
        val currentTime = System.currentTimeMillis()

        val lastPushTime = PushReminderManager.getLastPushTime()
        // abs means a stored time up to three minutes in the future also blocks; e.g. a last push
        // at 10:00:00 blocks every check until 10:03:00.
        if (abs(lastPushTime - currentTime) < TimeUnit.MINUTES.toMillis(3)) {
            return
        }

        resortMsg(msgList)
        Log.d(
            "checkNotification",
            "checkNotification: isInteractive-> " + powerManager.isInteractive
                    + ",isKeyguardLocked-> " + keyguardManager.isKeyguardLocked
                    + ",pushCount->" + pushCount
        )

        for (message in msgList) {
            // && binds tighter than ||, so a message is considered when the screen is on and
            // unlocked, or when message.isBlocked() is true whatever the screen state.
            if (powerManager.isInteractive && !keyguardManager.isKeyguardLocked || message.isBlocked()) {
                // pushCount < 5 caps shows between resumes; shouldSend gets both permission flags
                // so each type applies its own rules.
                if (message.shouldSend(
                        currentTime, today, lastPushTime,
                        canShowFloat, isNotificationEnable
                    ) && pushCount < 5
                ) {
                    message.runAndTrack(currentTime) { data ->
                        val curTypeCount = PushReminderManager.getDailyPushCount(message.pushType) + 1L
                        Log.d(
                            "checkNotification",
                            "show push : " + message.pushType.name + "  curTypeCount: " + curTypeCount
                                    + "  pushCount:" + pushCount
                        )
                        showNotification(message, data, canShowFloat, isNotificationEnable)
                    }
                    // Returns after the first message that passes, so one check handles at most
                    // one regular push; later messages in priority order wait for the next check.
                    return
                }
            }
        }
    }

    /**
     * Called on the Default dispatcher from checkNotification; it suspends until Flutter reports
     * the first install time.
     */
    private suspend fun enableToShow(): Boolean {
        val flutterMain = FlutterEngineHolder.flutterMain
        // Without a Flutter engine the install time is 0, which makes the result false.
        val installTime: Long = if (flutterMain == null) {
            0L
        } else {
            // A null answer from Flutter is tracked and treated as 0.
            wrapSuspend<Long> { continuation ->
                flutterMain.getFirstInstallTime { result ->
                    if (result == null) {
                        FitAnalysis.trackEvent("fit_Android_getfail_fromflutter")
                        continuation.resume(0L)
                    } else {
                        continuation.resume(result)
                    }
                }
            }
        }
        // A first install before today always allows pushes.
        if (installTime > 0L && !TimeUtils.isToday(installTime)) {
            return true
        }
        Log.d("checkNotification", "installTime: $installTime")
        if (installTime <= 0L) {
            return false
        }
        // Installed today: pushes start only more than ten minutes after install, e.g. installed
        // at 09:00, a check at 09:05 gives false and one at 09:11 gives true.
        return abs(System.currentTimeMillis() - installTime) > 10 * minuteMillis
    }

    private suspend fun checkMediaNotification() {
        if (!MainBridge.accessor.isMainRunComplete()) {
            Log.d("checkNotification", "flutterMain not complete")
            return
        }

        // Media pushes run only on API 33 and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.d("checkNotification", "checkMediaNotification false below 33")
            return
        }

        //20min
        val flutterMain = FlutterEngineHolder.flutterMain
        val installTime: Long = if (flutterMain == null) {
            0L
        } else {
            wrapSuspend<Long> { continuation ->
                flutterMain.getFirstInstallTime { result ->
                    if (result == null) {
                        FitAnalysis.trackEvent("fit_Android_getfail_fromflutter")
                        continuation.resume(0L)
                    } else {
                        continuation.resume(result)
                    }
                }
            }
        }
        // Needs a known install time at least 20 minutes old; a missing engine or failed lookup
        // gives 0 and stops here.
        if (installTime == 0L || abs(System.currentTimeMillis() - installTime) < 20 * minuteMillis) {
            Log.d("checkNotification", "checkMediaNotification: < 20 min")
            return
        }

        val currentTime = System.currentTimeMillis()

        // Also waits ten minutes after FitMyApplication.launchTime.
        if (abs(FitMyApplication.launchTime - currentTime) < TimeUnit.MINUTES.toMillis(10)) {
            Log.d("checkNotification", "checkMediaNotification: < launch 10min")
            return
        }

        val isNotificationEnable = NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !isNotificationEnable) {
            Log.d("checkNotification", "checkMediaNotification: api < 33 ,no notification permission")
            return
        }

        val today = DayTimeUtils.currentDayMillis()
        val lastMediaPushTime = PushReminderManager.getLastMediaPushTime()
        // The media interval is 1 hour when neither the overlay nor notifications are allowed and
        // 3 hours otherwise; e.g. a media push at 08:00 with notifications on blocks until 11:00.
        val hour =
            if (!PermissionUtils.isGrantedDrawOverlays() && !isNotificationEnable) {
                1
            } else {
                3
            }

        if (abs(lastMediaPushTime - currentTime) < TimeUnit.HOURS.toMillis(hour.toLong())) {
            return
        }

        resortMsg(mediaMsgList)

        for (message in mediaMsgList) {
            // With the screen off every message is skipped, so no media push goes out.
            if (!powerManager.isInteractive) {
                continue
            }

            // Both permission flags are passed as false, here and to showNotification.
            if (message.shouldSend(currentTime, today, lastMediaPushTime, false, false)) {
                message.runAndTrack(currentTime) { data ->
                    Log.d("checkNotification", "show push : " + message.pushType.name)
                    showNotification(message, data, false, false)
                }
                // As in checkNotification, only the first passing message is handled per check.
                return
            }
        }
    }

    /**
     * Sorts the given list in place by ascending getPriority() (kept in sortOrder), so the lowest value is tried
     * first. The list passed in must be mutable.
     */
    private suspend fun resortMsg(msgList: List<PushMsgBase>) {
        // Priorities are read again on each call, so the order can change between checks; sortBy
        // is stable, so types with equal priority keep their registration order.
        for (message in msgList) {
            message.sortOrder = message.getPriority()
        }
        @Suppress("UNCHECKED_CAST")
        (msgList as MutableList<PushMsgBase>).sortBy { it.sortOrder }
    }
}
