// Stand-in for the host platform's node of a project tree, holding a value.
package com.intellij.ide.util.treeView

abstract class AbstractTreeNode<T>(val value: T) {
  abstract fun getChildren(): Collection<AbstractTreeNode<*>>
}
