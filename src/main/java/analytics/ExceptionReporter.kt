/*
 * Logs handled exceptions at error level, and checks whether a throwable's cause chain contains a
 * given exception type.
 */
package analytics

import android.util.Log

object ExceptionReporter {
    fun report(throwable: Throwable) {
        Log.e("ExceptionReporter", "handled exception", throwable)
    }
}

/**
 * True when this throwable or any cause in its chain is of the given type.
 */
fun Throwable.isCausedBy(type: Class<out Throwable>): Boolean =
    generateSequence(this) { it.cause }.any { type.isInstance(it) }
