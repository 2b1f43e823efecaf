/*
 * Robolectric tests of the analytics helpers. They cover CommonUtils' language, asset path, flag
 * and count formatting, bitmap downscaling, channel lookup and WebView lock handling, then
 * FitSpUtils and FlutterPrefs storage, and finally the PermissionEventTracker mapping. Logged
 * analytics events are read back from ShadowLog through loggedEvents, so the tracker test clears
 * the log before each call.
 */
package analytics

import android.app.PendingIntent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import permission.PermissionEventId
import testutil.loggedEvents
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun languageAssetPathsFlagsAndCounts() {
        // "pt" and "pt-BR" both give "pt", while "zh" gives "en".
        assertEquals(listOf("pt", "en", "en"), listOf("pt", "pt-BR", "zh").map { CommonUtils.getLanguageCode(it) })
        // A relative path gets the android_asset URL prefix; a path starting with a slash is
        // returned unchanged.
        assertEquals("file:///android_asset/flutter_assets/a.png", CommonUtils.resolveFlutterAssetPath("flutter_assets/a.png"))
        assertEquals("/data/a.png", CommonUtils.resolveFlutterAssetPath("/data/a.png"))
        // FLAG_IMMUTABLE is ORed onto the given flags.
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            CommonUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        // Values under 1000 print with no suffix and drop a zero fraction. Thousands take k, so
        // 1500 gives 1.5k, and 1,000,000 gives 999k, which means the k form stops at 999.
        assertEquals(listOf("999", "1.5", "1.5k", "999k"),
            listOf(999f, 1.5f, 1500f, 1_000_000f).map { CommonUtils.formatCount(it) })
    }

    @Test
    fun loadBitmapDownscalesOnlyOverTheCap() {
        // Writes a blank ARGB_8888 PNG of the given size to a temp file and returns its path.
        fun write(w: Int, h: Int) = File.createTempFile("bmp", ".png").apply {
            outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            deleteOnExit()
        }.path
        // 1024 x 1024 x 4 bytes = 4 MB against the 2 MB cap from API 33: each side times 0.5.
        val big = CommonUtils.loadBitmap(write(1024, 1024))
        assertEquals(listOf(512, 512), listOf(big.width, big.height))
        // 300 x 200 x 4 bytes = 240,000 bytes, well under the cap, so the size stays the same.
        val small = CommonUtils.loadBitmap(write(300, 200))
        assertEquals(listOf(300, 200), listOf(small.width, small.height))
    }

    @Test
    fun channelNameFallsBackToGgps() {
        // Without a CHANNEL_KEY meta-data entry the name is "ggps", both when the metadata is
        // absent and when it holds only other keys.
        assertEquals("ggps", CommonUtils.getChannelName())
        // The shadow's mutable package info lets the test edit the app's metadata in place.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        info.metaData = Bundle().apply { putString("OTHER", "x") }
        assertEquals("ggps", CommonUtils.getChannelName())
        info.metaData.putString("CHANNEL_KEY", "gp2")
        assertEquals("gp2", CommonUtils.getChannelName())
    }

    @Test
    fun webViewLockHeldElsewhereIsRecreatedEmpty() {
        // A lock file with stale content is placed at the WebView data lock path.
        val lock = File(app.dataDir, "app_webview/webview_data.lock").apply { parentFile!!.mkdirs(); writeText("stale") }
        RandomAccessFile(lock, "rw").channel.use { ch ->
            ch.lock()
            // The call runs while this test holds the file lock.
            CommonUtils.initWebViewDataDirectory(app)
            // waitUntil polls until the file exists again and is empty.
            waitUntil { lock.exists() && lock.length() == 0L }
        }
    }

    @Test
    fun storesReadTheirFallbackAndFlutterPrefix() {
        FitSpUtils.putString("fit_test_key", "v")
        FitSpUtils.putLong("fit_test_long", 42L)
        assertEquals("v", FitSpUtils.getString("fit_test_key"))
        // A stored long is read back, and a missing key returns the given default of 7.
        assertEquals(listOf(42L, 7L), listOf("fit_test_long", "fit_test_none").map { FitSpUtils.getLong(it, 7L) })
        // A missing string reads as an empty string.
        assertEquals("", FitSpUtils.getString("fit_test_none"))
        // FlutterPrefs keeps the SharedPreferences of the first Application in this JVM: use that one.
        @Suppress("UNCHECKED_CAST")
        val flutter = (FlutterPrefs::class.java.getDeclaredField("prefsLazy")
            .apply { isAccessible = true }.get(null) as Lazy<SharedPreferences>).value
        val key = "flutter.key_is_organic"
        try {
            // Only the flutter.-prefixed key counts: an unprefixed false leaves isOrganic at its
            // default of true.
            flutter.edit().remove(key).putBoolean("key_is_organic", false).commit()
            assertEquals(true, FlutterPrefs.isOrganic())
            flutter.edit().putBoolean(key, false).commit()
            assertEquals(false, FlutterPrefs.isOrganic())
        } finally {
            // Both keys are removed afterwards, because this preferences object outlives the test.
            flutter.edit().remove(key).remove("key_is_organic").commit()
        }
    }

    @Test
    fun permissionEventsMapToCategoryAndSub() {
        // Each row holds the event name after perms_, then the category and sub suffixes expected
        // in the log.
        val table = listOf(
            "show_auto show show_auto", "show_notifiy show show_notifiy", "click_auto click click_auto",
            "click_notifiy click click_notifiy", "click_close_auto click click_close",
            "click_close_notifiy click click_close", "guide_show_autostart guide_show guide_show_autostart",
            "guide_show_notify guide_show guide_show_notify", "guide_show_none guide_show guide_show_none",
            "confirm_show_success confirm_show confirm_show_success", "confirm_show_none confirm_show confirm_show_none",
            "confirm_click_open autostart autostart_open", "confirm_click_none autostart autostart_none",
            "confirm_click_close autostart autostart_close", "notifiy_is_allowed notify notify_success",
            "notifiy_is_not_allowed notify notify_none",
        )
        // The table must cover every constant.
        assertEquals(PermissionEventId.values().size, table.size)
        val tracker = PermissionEventTracker()
        fun logged(id: String, from: String?): List<String> {
            ShadowLog.clear()
            // KEY_FROM is put even when null, which stands for no source.
            tracker.trackPermissionEvent(PermissionEventId.valueOf("perms_$id"), Bundle().apply { putString("KEY_FROM", from) })
            return loggedEvents()
        }
        for (row in table) {
            val (id, cat, sub) = row.split(" ")
            // Without a source, each event logs exactly one fit_permission_ event that carries its
            // sub.
            assertEquals(listOf("logEvent fit_permission_$cat {sub=fit_permission_$sub}"), logged(id, null))
        }
        // Some sources add a second openlocation event after the mapped one: confirm_click_open
        // from FROM_HOME gives a home sub, and notifiy_is_allowed from FROM_MANAGER gives a
        // permission sub.
        val open = "logEvent fit_permission_openlocation {sub=fit_permission_openlocation_"
        assertEquals("${open}home}", logged("confirm_click_open", "FROM_HOME")[1])
        assertEquals("${open}permission}", logged("notifiy_is_allowed", "FROM_MANAGER")[1])
        // Other pairs of source and event log only the mapped event.
        assertEquals(1, logged("notifiy_is_allowed", "FROM_GUIDE").size)
        assertEquals(1, logged("show_auto", "FROM_HOME").size)
    }
}
