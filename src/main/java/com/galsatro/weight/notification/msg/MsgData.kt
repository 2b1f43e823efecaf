/*
 * Carries everything needed to show one push notification (the source message, texts, icon, image
 * path and extras) through a Parcel, and derives a numeric notification id from the push type.
 * writeToParcel and MsgDataCreator.createFromParcel form one wire format and must keep the same
 * field order. baseIdOf folds related push types onto one base so they share an id range.
 */
package com.galsatro.weight.notification.msg

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.galsatro.weight.pigeon.PigeonMain
import notify.PushMsgBase

@Keep
class MsgData(
    val absMessage: PushMsgBase,
    val title: String,
    val content: String,
    val appIconId: Int,
    val imgPath: String,
    val bundle: Bundle?,
    val subPushId: Int = 0,
    val tag: String? = null,
) : Parcelable {

    /**
     * Base from baseIdOf plus subPushId; e.g. SPORT_TIP with subPushId 2 gives
     * SPORT_KNOWLEDGE1.ordinal * 1000 + 2, so each base owns a block of 1000 ids.
     */
    val pushId: Int
        get() = baseIdOf(absMessage.pushType) + subPushId

    override fun describeContents() = 0

    /**
     * The write order here is the format createFromParcel reads back, so adding or reordering a
     * field means changing both together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(absMessage, flags)
        out.writeString(title)
        out.writeString(content)
        out.writeInt(appIconId)
        out.writeString(imgPath)
        out.writeBundle(bundle)
        out.writeInt(subPushId)
        out.writeString(tag)
    }

    class MsgDataCreator : Parcelable.Creator<MsgData> {
        /**
         * title, content and imgPath are read with !!, so a parcel holding null in those slots
         * throws, while bundle and tag may come back null; the class loader lets the nested
         * Parcelable and Bundle contents resolve.
         */
        override fun createFromParcel(parcel: Parcel) = MsgData(
            parcel.readParcelable<PushMsgBase>(
                MsgData::class.java.classLoader
            )!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readBundle(MsgData::class.java.classLoader),
            parcel.readInt(),
            parcel.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<MsgData>(size)
    }

    companion object {
        const val KEY_ID = "KEY_ID"
        const val KEY_BTN = "KEY_BTN"
        const val KEY_IS_VIDEO = "KEY_IS_VIDEO"
        const val KEY_STEP = "KEY_STEP"
        const val KEY_DISTANCE = "KEY_DISTANCE"
        const val KEY_CALORIES = "KEY_CALORIES"

        @JvmField
        val CREATOR = MsgDataCreator()

        /**
         * SPORT_KNOWLEDGE1, SPORT_TIP, SPORT_KNOWLEDGE2应该合并为SPORT_KNOWLEDGE1
         * DIET_GENERATE, DIET_TIPS应该合并为DIET_GENERATE
         * WATER_KNOWLEDGE, WAKEUP_WATER, WATER_TIP应该合并为WAKEUP_WATER
         */
        fun baseIdOf(pushType: PigeonMain.PushType) = when (pushType) {
            // Ids rest on enum ordinal, so reordering Pushype entries changes every pushId.
            PigeonMain.PushType.SPORT_KNOWLEDGE1,
            PigeonMain.PushType.SPORT_TIP,
            PigeonMain.PushType.SPORT_KNOWLEDGE2,
            ->
                PigeonMain.PushType.SPORT_KNOWLEDGE1

            PigeonMain.PushType.DIET_GENERATE,
            PigeonMain.PushType.DIET_TIPS
                -> PigeonMain.PushType.DIET_GENERATE
            PigeonMain.PushType.WAKEUP_WATER,
            PigeonMain.PushType.WATER_TIP,
            PigeonMain.PushType.WATER_KNOWLEDGE
                -> PigeonMain.PushType.WAKEUP_WATER
            else -> pushType
        }.ordinal * 1000
    }
}
