/*
 * Keeps Firebase Analytics consent and the Flutter side in step with the IAB TCF consent string
 * held in default SharedPreferences. monitorConsentString reads the string once at once and again
 * whenever that key changes. Each read runs in the activity's lifecycleScope, decodes the string
 * and turns AdMob purpose and vendor consent into one granted or denied status. The change
 * listener is registered on the call and removed when the activity is destroyed.
 */
package com.galsatro.weight.util

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.galsatro.weight.FitMainActivity
import com.galsatro.weight.FlutterEngineHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.iabtcf.decoder.TCString

object AdmobConsentObs {
    private const val IABTCF_TCString = "IABTCF_TCString"
    /**
     * Vendor id and purpose id looked up in the decoded vendor-consent and purpose-consent sets.
     */
    private const val ADMOB_VENDOR = 755
    private const val ADMOB_PURPOSE = 1

    /**
     * 监听用户隐私政策的选择，并同步到 Firebase 的 consent 设置。
     */
    fun monitorConsentString(act: FitMainActivity): Unit =
        PreferenceManager.getDefaultSharedPreferences(act).let { preferences ->
            val readTcString: () -> Job = {
                act.lifecycleScope.launch {
                    // The preference read runs off the main thread; an absent key yields the
                    // default, which makes the next check end the coroutine before any decoding.
                    val tcString = withContext(Dispatchers.IO) {
                        preferences.getString(IABTCF_TCString, "")
                    }
                    Log.d("AdmobConsentObs", "TCF String: ${tcString}")
                    if (tcString == "") return@launch
                    val purposeConsent = TCString.decode(tcString)
                        .purposesConsent.contains(ADMOB_PURPOSE)
                    val vendorConsent = TCString.decode(tcString)
                        .vendorConsent.contains(ADMOB_VENDOR)
                    TCString.decode(tcString)
                        .vendorLegitimateInterest.contains(ADMOB_VENDOR)
                    // GRANTED needs both the purpose and the vendor consent bits; either one
                    // missing gives DENIED.
                    val status =
                        if (purposeConsent && vendorConsent) {
                            FirebaseAnalytics.ConsentStatus.GRANTED
                        } else {
                            FirebaseAnalytics.ConsentStatus.DENIED
                        }
                    // The same status is applied to all four consent types, so analytics storage
                    // follows the ad consent decision.
                    FirebaseAnalytics.getInstance(act).setConsent(
                        mapOf(
                            FirebaseAnalytics.ConsentType.AD_STORAGE to status,
                            FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to status,
                            FirebaseAnalytics.ConsentType.AD_USER_DATA to status,
                            FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to status,
                        )
                    )
                    // When flutterMain is null the Flutter side is not told; the empty lambda
                    // ignores its reply.
                    FlutterEngineHolder.flutterMain
                        ?.onConsentStatus(status == FirebaseAnalytics.ConsentStatus.GRANTED) {}
                }
            }
            readTcString()
            // 保持关联的监听器
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == IABTCF_TCString) {
                    Log.w("AdmobConsentObs", "IABTCF_TCString changed")
                    // Each change launches a fresh coroutine without cancelling earlier ones, so
                    // reads can overlap.
                    readTcString()
                }
            }
            Log.d("AdmobConsentObs", "monitorConsentString: $listener")
            preferences.registerOnSharedPreferenceChangeListener(listener)
            act.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    // 仅创建挂起块，并不执行
                    suspend {
                        val tcString = withContext(Dispatchers.IO) {
                            preferences.getString(IABTCF_TCString, "")
                        }
                        Log.d("AdmobConsentObs", "TCF String: ${tcString}")
                    }
                    super.onCreate(owner)
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    // Removing the listener here stops preference changes from touching a
                    // destroyed activity.
                    preferences.unregisterOnSharedPreferenceChangeListener(listener)
                }
            })
        }
}
