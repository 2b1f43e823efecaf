/*
 * Checks that MsgData survives a Parcel with its message intact, and that push ids come from a
 * per-type base. roundTrip writes through writeParcelable, rewinds, reads back with MsgData's
 * class loader and recycles the Parcel. An id is the base of its type's group plus the sub id. For
 * example, MEDIA_KNOWLEDGE with sub id 7 gives 11007, and DIET_TIPS in the DIET_GENERATE group
 * gives 3000.
 */
package com.galsatro.weight.notification.msg

import android.os.Bundle
import android.os.Parcel
import com.galsatro.weight.pigeon.PigeonMain.PageType
import com.galsatro.weight.pigeon.PigeonMain.PushType
import com.galsatro.weight.pigeon.PigeonMain.PushType.*
import notify.KnowledgeMediaMsg
import notify.PushMsgBase
import notify.ShowMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MsgDataTest {
    private fun roundTrip(d: MsgData): MsgData {
        val p = Parcel.obtain()
        p.writeParcelable(d, 0)
        // Without the rewind, the read would start at the end of the written data.
        p.setDataPosition(0)
        return p.readParcelable<MsgData>(MsgData::class.java.classLoader)!!.also { p.recycle() }
    }

    @Test
    fun msgDataAndItsMessageSurviveAParcel() {
        // A subclass is written by class name and read back through the base's CREATOR.
        val b = Bundle().apply { putString(MsgData.KEY_BTN, "Go") }
        val r = roundTrip(MsgData(KnowledgeMediaMsg(), "T", "C", 3, "/i.png", b, 7, "tag"))
        assertEquals(listOf(ShowMode.IMPOTENT, PageType.HOME, MEDIA_KNOWLEDGE),
            listOf(r.absMessage.showMode, r.absMessage.pageType, r.absMessage.pushType))
        assertEquals(listOf("T", "C", 3, "/i.png", "Go", 7, "tag", 11007),
            listOf(r.title, r.content, r.appIconId, r.imgPath, r.bundle!!.getString(MsgData.KEY_BTN), r.subPushId, r.tag, r.pushId))
        val n = roundTrip(MsgData(PushMsgBase(ShowMode.IMPOTENT, PageType.DIET, DIET_TIPS), "", "", 0, "", null))
        assertEquals(PageType.DIET, n.absMessage.pageType)
        assertNull(n.bundle)
        assertNull(n.tag)
        assertEquals(3000, n.pushId)
    }

    @Test
    fun pushIdsUseTheMergedGroupsBase() {
        val groups = mapOf(
            SPORT_KNOWLEDGE1 to listOf(SPORT_TIP, SPORT_KNOWLEDGE2),
            DIET_GENERATE to listOf(DIET_TIPS),
            WAKEUP_WATER to listOf(WATER_TIP, WATER_KNOWLEDGE),
        )
        for (t in PushType.values()) {
            // A type found in no group is its own base.
            val base = groups.entries.firstOrNull { t in it.value }?.key ?: t
            assertEquals(t.name, base.ordinal * 1000, MsgData.baseIdOf(t))
        }
        val m = PushMsgBase(ShowMode.IMPOTENT, PageType.WATER, WATER_TIP)
        // WATER_TIP belongs to the WAKEUP_WATER group, whose base is 5000, and the sub id 42 is
        // added to give 5042.
        assertEquals(5042, MsgData(m, "", "", 0, "", null, 42).pushId)
    }
}
