/*
 * Reads boolean values that Flutter code stored in the FlutterSharedPreferences file, which is
 * opened lazily on first use. Keys carry the flutter. prefix used by Flutter's shared_preferences
 * plugin, so isOrganic reads flutter.key_is_organic.
 */
package analytics

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

object FlutterPrefs {

    private val tokenKey = "FirebaseMessagingToken"
    private val prefsLazy: Lazy<SharedPreferences> =
        kotlin.lazy(FlutterPrefsProvider.instance)

    private class FlutterPrefsProvider : () -> SharedPreferences {
        override fun invoke(): SharedPreferences {
            return Utils.getApp()
                .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        }

        // reuse shared instance
        companion object {
            val instance = FlutterPrefsProvider()
        }
    }

    private val prefs: SharedPreferences
        get() = prefsLazy.value

    /**
     * 是否自然量
     */
    fun isOrganic(): Boolean {
        // A missing key counts as organic, since getBoolean defaults to true.
        return getBoolean("key_is_organic")
    }

    private fun toFlutterKey(key: String): String {
        return "flutter.$key"
    }

    /**
     * Flutter sp 读取适配
     */
    fun getBoolean(key: String, defaultVal: Boolean = true): Boolean {
        // If a value of another type is stored under the key, SharedPreferences.getBoolean throws
        // ClassCastException.
        return prefs.getBoolean(toFlutterKey(key), defaultVal)
    }
}
