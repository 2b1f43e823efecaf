/*
 * FitMainActivity branches on this value to choose the follow-up to a tap.
 */
package notification

/**
 * Where a tapped push came from; sent to FitMainActivity as the "push_host_type" extra.
 */
enum class PushHostType {
    SYS_FOREGROUND, SYS_COMMON, MEDIA
}
