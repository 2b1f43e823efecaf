package analytics

import java.util.TimeZone

object DayTimeUtils {

    /**
     * Milliseconds since local midnight. The offset at that time includes daylight saving; for
     * example, UTC+8 adds 28800000.
     */
    private fun toDayMillis(time: Long): Long {
        val dayMillis = 24 * hourMillis
        val offset = TimeZone.getDefault().getOffset(time)
        return (time + offset) % dayMillis
    }

    fun currentDayMillis(): Long {
        return toDayMillis(System.currentTimeMillis())
    }
}
