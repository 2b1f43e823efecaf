/*
 * Robolectric tests of the ad code. They cover PublisherRestriction's equality and text, how
 * NativeAdBinder wraps an inflated layout in a NativeAdView and fills in the ad text,
 * NativeAdView's text setters, and the fields and signature of SignedAdRequest.
 */
package app

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.consent.PublisherRestriction
import app.nativead.NativeAdBinder
import app.nativead.NativeAdView
import app.request.SignedAdRequest
import com.iabtcf.utils.BitSetIntIterable
import com.iabtcf.v2.RestrictionType.NOT_ALLOWED
import com.iabtcf.v2.RestrictionType.REQUIRE_CONSENT
import com.optimobi.ads.R
import com.optimobi.ads.optActualAd.nativead.OptNativeAd
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdCodeTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun publisherRestrictionEqualityHashTextAndNulls() {
        // Vendor ids are given out of order; equality and toString treat them as a sorted set.
        val ids = BitSetIntIterable.from(7, 3)
        val r = PublisherRestriction(1, NOT_ALLOWED, ids)
        val same = PublisherRestriction(1, NOT_ALLOWED, BitSetIntIterable.from(3, 7))
        assertEquals(r, same)
        assertEquals(r.hashCode(), same.hashCode())
        assertEquals("PublisherRestriction{purposeId=1, restrictionType=NOT_ALLOWED, vendorIds=[3, 7]}", r.toString())
        // A different purpose, restriction type or vendor set, as well as null and an unrelated
        // type, must each be unequal.
        val others = listOf(
            PublisherRestriction(2, NOT_ALLOWED, ids), PublisherRestriction(1, REQUIRE_CONSENT, ids),
            PublisherRestriction(1, NOT_ALLOWED, BitSetIntIterable.from(3)), null, "x",
        )
        others.forEach { assertNotEquals(r, it) }
        // A null restriction type or a null vendor set is refused at construction with a
        // NullPointerException.
        assertThrows(NullPointerException::class.java) { PublisherRestriction(1, null, ids) }
        assertThrows(NullPointerException::class.java) { PublisherRestriction(1, NOT_ALLOWED, null) }
    }

    @Test
    fun bindWrapsLayoutReplacesChildrenAndReturnsAdAnswer() {
        // The group starts with an unrelated child that binding must replace.
        val group = FrameLayout(ctx).apply { addView(View(ctx)) }
        // Binding succeeds with a layout that has all the ad views.
        assertTrue(NativeAdBinder.bind(OptNativeAd("T", "D", "Go"), group, R.layout.om_native_ad_type1))
        assertEquals(1, group.childCount)
        val ad = group.getChildAt(0) as NativeAdView
        val root = ad.getChildAt(0)
        // The inflated layout fills the wrapper's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.layoutParams.width)
        // Each wrapper slot must point to the layout's own view with the matching id.
        mapOf(
            R.id.ad_title to ad.titleView, R.id.ad_desc to ad.descView, R.id.ad_btn to ad.callToActionView,
            R.id.ad_media to ad.mediaView, R.id.ad_icon_media to ad.adIconView,
            R.id.native_ad_choices_view to ad.adChoicesView, R.id.ad_flag to ad.adFlagView,
        ).forEach { (id, view) -> assertSame(root.findViewById<View>(id), view) }
        // The title, description and call-to-action texts come from the ad.
        assertEquals(listOf("T", "D", "Go"), listOf(ad.titleView, ad.descView, ad.callToActionView).map { (it as TextView).text.toString() })
        // A layout without a title view: the ad declines, and the group still holds only the new wrapper.
        assertFalse(NativeAdBinder.bind(OptNativeAd("T", "D", "Go"), group, R.layout.notification_water_bar))
        assertEquals(1, group.childCount)
        assertTrue(group.getChildAt(0) !== ad)
    }

    @Test
    fun nativeAdViewSettersSkipViewsThatAreNotText() {
        val button = Button(ctx)
        // A FrameLayout title cannot take text, so the setters must skip it without throwing. The
        // Button, being a TextView, still gets its text.
        val ad = NativeAdView(ctx).apply { titleView = FrameLayout(ctx); callToActionView = button }
        ad.setTitle("T")
        // descView was never set, and setDesc must still not fail.
        ad.setDesc("D")
        ad.setcallToActionViewText("Go")
        assertEquals("Go", button.text.toString())
    }

    @Test
    fun signedRequestCarriesJsonNonceAndUpperCaseMd5() {
        val before = System.currentTimeMillis()
        // K is the key appended to the signed text, and app1 becomes the app_id.
        val r = SignedAdRequest(ctx, "K", "host", "iv", "app1")
        val json = JSONObject(r.baseJson)
        // The base JSON pins the format version, app id, OS code, API level (a string), package
        // name, and SDK version code and name.
        assertEquals(listOf(2, "app1", 1, "35", ctx.packageName, 102070105, "2.7.1.5"),
            listOf("v", "app_id", "os", "api_level", "bundle", "sdkvcode", "sdkv").map { json.get(it) })
        assertEquals(android.os.Build.BRAND.lowercase(), json.getString("brand"))
        // The nonce is ten letters or digits, and the timestamp is taken during construction.
        assertTrue(r.nonce, r.nonce.matches(Regex("[A-Za-z0-9]{10}")))
        assertTrue(r.timestamp in before..System.currentTimeMillis())
        // The signature is the upper-case hex MD5 of base, nonce, timestamp and key, joined as
        // query-style pairs in that order, so any change of order or format changes it.
        val text = "base=${r.baseJson}&nonce=${r.nonce}&timestamp=${r.timestamp}&key=K"
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(md5, r.signature)
    }
}
