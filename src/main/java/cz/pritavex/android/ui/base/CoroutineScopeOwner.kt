/*
 * Lets an implementing class expose a coroutine scope to callers.
 */
package cz.pritavex.android.ui.base

import kotlinx.coroutines.CoroutineScope

interface CoroutineScopeOwner {
    val coroutineScope: CoroutineScope
}
