// Stand-in for the Flutter engine (not served here): the messenger, reduced to what the in-process
// MethodChannel needs.
package io.flutter.plugin.common;

/**
 * Flutter's messenger passes encoded ByteBuffers instead.
 */
public interface BinaryMessenger {
    /** A null handler removes the channel's handler. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands the call to the channel's handler; with none, ends it in result.notImplemented(). */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
