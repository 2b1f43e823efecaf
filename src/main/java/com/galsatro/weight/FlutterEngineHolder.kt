/*
 * Setting engine rebuilds flutterMain from the engine's DartExecutor, or clears it when engine is
 * set to null, so the two always match. flutterMain cannot be set on its own.
 */
package com.galsatro.weight

import com.galsatro.weight.pigeon.PigeonMain
import io.flutter.embedding.engine.FlutterEngine

/**
 * Holds the engine that the start creates and the FlutterMain made from its messenger.
 */
object FlutterEngineHolder {
    var engine: FlutterEngine? = null
        set(value) {
            field = value
            flutterMain = value?.let { PigeonMain.FlutterMain(it.dartExecutor) }
        }

    var flutterMain: PigeonMain.FlutterMain? = null
        private set
}
