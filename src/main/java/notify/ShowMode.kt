/*
 * Holds a single constant, IMPOTENT, so no other mode can be chosen.
 */
package notify

enum class ShowMode {
    IMPOTENT
}
