/*
 * Static helpers in a companion object, mostly independent of one another: resolving paths that
 * contain flutter_assets to asset URLs or asset streams, decoding bitmaps and scaling down those
 * above a memory cap, adding the immutable PendingIntent flag, whitelisting language codes,
 * preparing WebView data directories per process, formatting counts with a thousands suffix and
 * reading the channel name from manifest meta-data. The read-only languages map is the only shared
 * state.
 */
package analytics

import android.annotation.TargetApi
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.loss.lazy.jathlehem.R
import java.io.File
import java.io.RandomAccessFile
import java.text.DecimalFormat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CommonUtils {

    companion object {

        val languages: Map<String, String> = mapOf(
            "en" to "en",
            "es" to "es",
            "pt" to "pt",
            "de" to "de",
            "fr" to "fr",
            "tr" to "tr"
        )

        /**
         * The match is anywhere in the path, so an absolute file path that contains flutter_assets
         * also counts as an asset path.
         */
        fun isFlutterAssetPath(path: String): Boolean {
            return path.contains("flutter_assets")
        }

        fun getAssetUrl(relativePath: String): String {
            return "file:///android_asset/$relativePath"
        }

        fun resolveFlutterAssetPath(path: String): String {
            Log.d("CommonUtils", "getFlutterAssetFilePath: $path")
            return if (isFlutterAssetPath(path)) {
                getAssetUrl(path)
            } else {
                path
            }
        }

        fun loadResourceBitmap(context: Context, resId: Int): Bitmap {
            return BitmapFactory.decodeResource(context.resources, resId)
        }

        fun loadBitmap(path: String): Bitmap {
            // Asset paths are opened relative to the APK assets, and other paths are read from the
            // file system.
            val src = if (isFlutterAssetPath(path)) {
                Utils.getApp().resources.assets.open(path)
                    .use { inputStream ->
                        BitmapFactory.decodeStream(inputStream)
                    }
            } else {
                ImageUtils.getBitmap(path)
            }
            // The cap in megabytes is 2 from Android 13 (API 33) and 4 before it.
            val maxResolutionMb = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                2
            } else {
                4
            }
            val allocationByteCount = 1024 * 1024 * maxResolutionMb
            val bitmapSize = src.allocationByteCount
            if (bitmapSize > allocationByteCount) {
                // The byte ratio scales both width and height, so memory shrinks by its square: an
                // 8 MB bitmap under a 2 MB cap gets 0.25 and ends near 0.5 MB.
                val wh = allocationByteCount * 1.0f / bitmapSize
                return ImageUtils.scale(src, wh, wh)!!
            }
            return src!!
        }

        fun withImmutableFlag(flags: Int): Int {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return flags or PendingIntent.FLAG_IMMUTABLE
            }
            return flags
        }

        fun getLanguageCode(language: String): String {
            // Unsupported codes fall back to English, so ja returns en.
            return languages[language] ?: "en"
        }

        fun initWebViewDataDirectory(context: Context?) {
            if (context == null) return
            try {

                if (Build.VERSION.SDK_INT >= 28) {
                    val processName = Application.getProcessName()
                    val packageName = context.packageName

                    // From API 28 processes cannot share a WebView data directory, so a secondary
                    // process gets its own suffix, or main:webview if its name is empty. This must
                    // happen before the process creates a WebView; otherwise the platform throws
                    // and the catch below swallows it.
                    if (packageName != processName) {
                        WebView.setDataDirectorySuffix(
                            if (TextUtils.isEmpty(processName)) "main:webview" else processName
                        )
                    } else {
                        GlobalScope.launch {
                            deleteWebViewLock(context)
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        @TargetApi(Build.VERSION_CODES.P)
        private fun deleteWebViewLock(context: Context) {
            try {
                val lockFilePath = "${context.dataDir.absolutePath}/app_webview/webview_data.lock"
                val lockFile = File(lockFilePath)
                if (lockFile.exists()) {
                    try {
                        @Suppress("BlockingMethodInNonBlockingContext")
                        RandomAccessFile(lockFile, "rw").use { file ->
                            val channel = file.channel
                            // tryLock returns null when another process holds the lock, and only
                            // then does the elvis branch delete the file and recreate it empty; a
                            // lock that is obtained is simply released.
                            val lock = channel.tryLock()
                            lock?.close() ?: ensureFile(lockFile, lockFile.delete())
                        }
                    } catch (e: Throwable) {
                        // Any locking failure, such as a lock already held in this process, also
                        // deletes the file and recreates it only if the deletion worked.
                        e.printStackTrace()
                        try {
                            val deleted = if (lockFile.exists()) {
                                lockFile.delete()
                            } else false
                            ensureFile(lockFile, deleted)
                        } catch (e1: Throwable) {
                            e1.printStackTrace()
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        private fun ensureFile(file: File, succ: Boolean) {
            try {
                if (succ && !file.exists()) {
                    file.createNewFile()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        fun formatCount(count: Float): String {
            var c = count
            val suffix = Utils.getApp().getString(R.string.fit_common_txt_numberk)

            val format = DecimalFormat("#.##")
            // Below 1000, negatives included, the count prints with at most two decimals, so
            // 999.456 prints as 999.46.
            if (c < 1000) {
                return format.format(c)
            }
            // Below a million the value is shown in thousands, so 1500 prints as 1.5 plus the
            // suffix; larger counts are capped at 999.
            if (c < 1000000) {
                c /= 1000
                return format.format(c) + suffix
            }
            return format.format(999) + suffix
        }

        fun getChannelName(): String {
            var channelName = "ggps"
            try {
                // Missing meta-data, a missing or non-string CHANNEL_KEY, or a failed lookup all
                // leave the default ggps.
                val packageInfo = Utils.getApp().packageManager
                    .getApplicationInfo(
                        Utils.getApp().packageName,
                        PackageManager.GET_META_DATA
                    )
                val metaData = packageInfo.metaData
                if (metaData != null) {
                    channelName = metaData.getString("CHANNEL_KEY") ?: "ggps"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d("CommonUtils", "当前渠道号：$channelName")
            return channelName
        }
    }
}
