package io.vallelin.common.utils

fun doesClassExist(className: String): Boolean = try {
    // Loads and initialises the class when found; only a missing class gives false.
    Class.forName(className)
    true
} catch (e: ClassNotFoundException) {
    false
}
