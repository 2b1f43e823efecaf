/*
 * Key-value storage that writes to and reads from an MMKV instance, and falls back to the
 * FitSpUtils SharedPreferences file whenever an MMKV call throws. init must run first: until mmkv
 * is assigned, every access throws and is served by the fallback. On its first successful run init
 * copies the SharedPreferences contents into MMKV once, guarded by a stored flag.
 */
package analytics

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV

object FitSpUtils {

    private class FitPrefsProvider : () -> SharedPreferences {
        override fun invoke(): SharedPreferences {
            return Utils.getApp()
                .getSharedPreferences("FitSpUtils", Context.MODE_PRIVATE)
        }

        // reuse shared instance
        companion object {
            val instance = FitPrefsProvider()
        }
    }

    /**
     * The preferences file is opened on first use, and kotlin.lazy synchronizes that first access
     * by default.
     */
    private val prefsLazy: Lazy<SharedPreferences> =
        kotlin.lazy(FitPrefsProvider.instance)

    private lateinit var mmkv: MMKV

    private val prefs: SharedPreferences
        get() = prefsLazy.value

    /**
     * After a failure this returns the fallback's value, and an exception thrown by the fallback
     * itself propagates.
     */
    private fun <T> tryRun(block: () -> T, fallback: () -> T): T {
        return runCatching { block() }
            .getOrElse {
                it.printStackTrace()
                fallback()
            }
    }

    private fun tryCall(block: () -> Unit, fallback: () -> Unit) {
        runCatching { block() }
            .onFailure {
                it.printStackTrace()
                fallback()
            }
    }

    fun putLong(key: String, value: Long) {
        tryCall(
            block = { mmkv.encode(key, value) },
            fallback = { prefs.edit().putLong(key, value).apply() }
        )
    }

    fun init(context: Context, needCheckSo: Boolean) {
        try {
            if (needCheckSo) MMKV.initialize(context)
            mmkv = MMKV.mmkvWithID("FitSpUtils")
            if (!mmkv.decodeBool("KEY_IMPORT_TO_MMKV", false)) {
                mmkv.importFromSharedPreferences(prefs)
                mmkv.encode("KEY_IMPORT_TO_MMKV", true)
            }
        } catch (e: Throwable) {
            // Native library load failures are reported and swallowed, so MMKV calls that then
            // fail fall back to SharedPreferences; any other error propagates.
            if (e.isCausedBy(UnsatisfiedLinkError::class.java)) {
                ExceptionReporter.report(e)
            } else {
                throw e
            }
        }
    }

    fun putString(key: String, value: String) {
        tryCall(
            block = { mmkv.encode(key, value) },
            fallback = { prefs.edit().putString(key, value).apply() }
        )
    }

    /**
     * A missing key yields an empty string on both paths, not null.
     */
    fun getString(key: String): String? {
        return tryRun(
            block = { mmkv.decodeString(key, "") },
            fallback = { prefs.getString(key, "") }
        )
    }

    fun getLong(key: String, defaultVal: Long): Long {
        return tryRun(
            block = { mmkv.decodeLong(key, defaultVal) },
            fallback = { prefs.getLong(key, defaultVal) }
        )
    }
}
