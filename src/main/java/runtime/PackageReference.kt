/*
 * Describes a package as a declaration container identified only by its Java class. Two references
 * are equal, and hash alike, when their classes match. Asking for members throws
 * KotlinReflectionNotSupportedError.
 */
package runtime

import kotlin.jvm.internal.ClassBasedDeclarationContainer

internal class PackageReference(override val jClass: Class<*>, moduleName: String) : ClassBasedDeclarationContainer {
    // Kotlin reflection is not available, thus compare Java Classes only
    override fun equals(other: Any?): Boolean =
        other is PackageReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString() = "$jClass (Kotlin reflection is not available)"

    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()
}
