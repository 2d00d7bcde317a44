/*
 * Replaces the base no-op so the exception lands in cause's suppressed list, as HelpersTest
 * checks.
 */
package kotlin.b.a

import kotlin.b.PlatformImplementations

open class JDK7PlatformImplementations : PlatformImplementations() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed throws if exception is cause itself or is null.
        cause.addSuppressed(exception)
    }
}
