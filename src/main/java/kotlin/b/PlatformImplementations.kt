/*
 * Open base class; subclasses override addSuppressed to supply behaviour this base lacks.
 */
package kotlin.b

open class PlatformImplementations {

    /**
     * By default this does nothing, so exception is dropped instead of being attached to cause.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {}
}
