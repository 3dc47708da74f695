// Stand-in for the host platform's node of a structure tree (project view): a value, its children and its name.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

abstract class AbstractTreeNode<T : Any>(val project: Project?, val value: T) : Navigatable {
  constructor(value: T) : this(null, value)

  abstract fun getChildren(): Collection<AbstractTreeNode<*>>

  open val name: String get() = value.toString()

  /** Navigates to the value when it can be navigated to. */
  override fun navigate(requestFocus: Boolean) {
    (value as? Navigatable)?.navigate(requestFocus)
  }

  override fun toString(): String = name
}
