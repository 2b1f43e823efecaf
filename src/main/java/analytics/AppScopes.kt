/*
 * Two long-lived coroutine scopes: one on the Default dispatcher for computation and one on the IO
 * dispatcher for blocking work.
 */
package analytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Process-wide scopes; a SupervisorJob keeps one failed child from cancelling the others.
 */
object AppScopes {
    val defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
