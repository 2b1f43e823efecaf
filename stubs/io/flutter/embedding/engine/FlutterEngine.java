// Stand-in for the Flutter engine (not served here): no Dart runs; its messenger delivers each call
// in process, on the caller's thread, to the handler set on the channel, which plays the Dart side.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger() {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

        @Override
        public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        @Override
        public void send(String channel, MethodCall call, MethodChannel.Result result) {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(call, result);
            }
        }
    };

    /**
     * The context is ignored here, while Flutter's constructor uses it to load and start the
     * native engine.
     */
    public FlutterEngine(Context context) {
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}
