// Stand-in for the rd platform's tree traversal helper: a node and its ancestors.
package com.jetbrains.rd.platform.util

object TreeTraverse {
  fun <T : Any> pathToRoot(node: T, parent: (T) -> T?): Sequence<T> = generateSequence(node, parent)
}
