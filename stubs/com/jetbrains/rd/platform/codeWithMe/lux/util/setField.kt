// Stand-in for the rd platform's reflective field setter used by LUX: sets the named field of this object, declared
// in its class or one of its superclasses.
package com.jetbrains.rd.platform.codeWithMe.lux.util

fun Any.setField(name: String, value: Any?) {
  val field = generateSequence<Class<*>>(javaClass) { it.superclass }
    .firstNotNullOfOrNull { cls -> cls.declaredFields.firstOrNull { it.name == name } }
    ?: throw NoSuchFieldException(name)
  field.isAccessible = true
  field.set(this, value)
}
