/*
 * Translates permission-flow events into analytics calls: each PermissionEventId listed in the
 * when maps to one FitAnalysis.trackSubBehavior call with an event name and a sub-name. Two
 * outcomes, opening from the autostart confirmation and notifications being allowed, also log
 * where the permission flow was opened from, using the KEY_FROM string in the bundle. Any id the
 * when does not list is ignored, so one call logs at most two events.
 */
package analytics

import android.os.Bundle
import permission.PermissionEventId

class PermissionEventTracker {

    companion object

    /**
     * The bundle is read only by the two branches that call trackOpenLocation, and every other
     * branch ignores it.
     */
    fun trackPermissionEvent(id: PermissionEventId, bundle: Bundle) {
        when (id) {
            PermissionEventId.perms_show_auto -> FitAnalysis.trackSubBehavior("fit_permission_show", "fit_permission_show_auto")
            PermissionEventId.perms_show_notifiy -> FitAnalysis.trackSubBehavior("fit_permission_show", "fit_permission_show_notifiy")
            PermissionEventId.perms_click_auto -> FitAnalysis.trackSubBehavior("fit_permission_click", "fit_permission_click_auto")
            PermissionEventId.perms_click_notifiy -> FitAnalysis.trackSubBehavior("fit_permission_click", "fit_permission_click_notifiy")
            // Both close ids log the same sub-name, so the analytics data cannot tell autostart
            // closes from notification closes.
            PermissionEventId.perms_click_close_auto -> FitAnalysis.trackSubBehavior("fit_permission_click", "fit_permission_click_close")
            PermissionEventId.perms_click_close_notifiy -> FitAnalysis.trackSubBehavior("fit_permission_click", "fit_permission_click_close")
            PermissionEventId.perms_guide_show_autostart -> FitAnalysis.trackSubBehavior("fit_permission_guide_show", "fit_permission_guide_show_autostart")
            PermissionEventId.perms_guide_show_notify -> FitAnalysis.trackSubBehavior("fit_permission_guide_show", "fit_permission_guide_show_notify")
            PermissionEventId.perms_guide_show_none -> FitAnalysis.trackSubBehavior("fit_permission_guide_show", "fit_permission_guide_show_none")
            PermissionEventId.perms_confirm_show_success -> FitAnalysis.trackSubBehavior("fit_permission_confirm_show", "fit_permission_confirm_show_success")
            PermissionEventId.perms_confirm_show_none -> FitAnalysis.trackSubBehavior("fit_permission_confirm_show", "fit_permission_confirm_show_none")
            PermissionEventId.perms_confirm_click_open -> {
                FitAnalysis.trackSubBehavior("fit_permission_autostart", "fit_permission_autostart_open")
                trackOpenLocation(bundle)
            }
            PermissionEventId.perms_confirm_click_none -> FitAnalysis.trackSubBehavior("fit_permission_autostart", "fit_permission_autostart_none")
            PermissionEventId.perms_confirm_click_close -> FitAnalysis.trackSubBehavior("fit_permission_autostart", "fit_permission_autostart_close")
            PermissionEventId.perms_notifiy_is_allowed -> {
                FitAnalysis.trackSubBehavior("fit_permission_notify", "fit_permission_notify_success")
                trackOpenLocation(bundle)
            }
            PermissionEventId.perms_notifiy_is_not_allowed -> FitAnalysis.trackSubBehavior("fit_permission_notify", "fit_permission_notify_none")
            else -> {}
        }
    }

    fun trackOpenLocation(bundle: Bundle) {
        // Only FROM_HOME and FROM_MANAGER are logged, with FROM_MANAGER under the _permission
        // sub-name; a missing or other KEY_FROM value logs nothing.
        when (bundle.getString("KEY_FROM")) {
            "FROM_HOME" -> FitAnalysis.trackSubBehavior("fit_permission_openlocation", "fit_permission_openlocation_home")
            "FROM_MANAGER" -> FitAnalysis.trackSubBehavior("fit_permission_openlocation", "fit_permission_openlocation_permission")
        }
    }
}
