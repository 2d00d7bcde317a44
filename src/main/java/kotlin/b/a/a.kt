package kotlin.b.a

import kotlin.b.a_2

open class a : a_2() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed throws if exception is cause itself or is null.
        cause.addSuppressed(exception)
    }
}
