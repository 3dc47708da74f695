// Stand-in for the host platform's collection helpers.
package com.intellij.util.containers

import java.util.concurrent.CopyOnWriteArrayList

object ContainerUtil {
  @JvmStatic
  fun <T> createConcurrentList(): MutableList<T> = CopyOnWriteArrayList()
}
