/*
 * Resolves resource ids through the application context; the resolver argument is not used.
 */
package notify

import com.blankj.utilcode.util.Utils

interface StringResolver {
    companion object DefaultStringResolver {
        fun getStringById(resolver: StringResolver, resId: Int): String {
            return Utils.getApp().getString(resId)
        }
    }
}
