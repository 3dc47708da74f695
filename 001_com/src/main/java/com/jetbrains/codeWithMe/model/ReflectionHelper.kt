package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/**
 * Resolves members that the code names by numeric id. The id table is empty on purpose: the member names
 * it stood for are hidden, so every look-up fails.
 */
object ReflectionHelper {
  private val methods: Map<Long, Method> = emptyMap()

  @JvmStatic
  fun packArguments(vararg arguments: Any?): Array<Any?> = arrayOf(*arguments)

  @JvmStatic
  fun resolveMethod(id: Long, key: Long): Method =
    methods[id xor key] ?: throw NoSuchMethodException("no member is known under id $id")
}
