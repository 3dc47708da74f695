package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Resolves members that the code names by numeric id, and packs the arguments of their calls. The id table is
 * empty on purpose: the member names it stood for are hidden, so every look-up fails.
 */
object ReflectionHelper {
  private val members: Map<Long, Any> = emptyMap()

  @JvmStatic
  fun args(vararg arguments: Any?): Array<Any?> = arrayOf(*arguments)

  /**
   * The same as args; both spread the varargs into a new array.
   */
  @JvmStatic
  fun packArguments(vararg arguments: Any?): Array<Any?> = args(*arguments)

  @JvmStatic
  fun noArgs(): Array<Any?> = args()

  /**
   * Looks up by id xor key, so the same id under another key finds another entry; a missing or
   * non-Method entry throws.
   */
  @JvmStatic
  fun method(id: Long, key: Long): Method =
    members[id xor key] as? Method ?: throw NoSuchMethodException("no method is known under id $id")

  @JvmStatic
  fun resolveMethod(id: Long, key: Long): Method = method(id, key)

  @JvmStatic
  fun field(id: Long, key: Long): Field =
    members[id xor key] as? Field ?: throw NoSuchFieldException("no field is known under id $id")
}
