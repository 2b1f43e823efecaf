/*
 * Millisecond lengths of one hour, minute and second, via TimeUnit.
 */
package analytics

import java.util.concurrent.TimeUnit

val hourMillis: Long = TimeUnit.HOURS.toMillis(1)
val minuteMillis: Long = TimeUnit.MINUTES.toMillis(1)
val secondMillis: Long = TimeUnit.SECONDS.toMillis(1)
