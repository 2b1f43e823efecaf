/*
 * Turns callback-style Dart replies into suspend calls, and reports whether FlutterEngineHolder
 * already holds a FlutterMain, which it has once an engine was assigned.
 */
package app.bridge

import com.galsatro.weight.FlutterEngineHolder
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until block resumes the continuation, typically from a Flutter reply.
 */
suspend fun <T> wrapSuspend(block: (CancellableContinuation<T>) -> Unit): T =
    suspendCancellableCoroutine(block)

object MainBridge {
    val accessor = Accessor()

    class Accessor {
        /**
         * The Dart side's main has run once the start has attached the engine.
         */
        fun isMainRunComplete(): Boolean = FlutterEngineHolder.flutterMain != null
    }
}
