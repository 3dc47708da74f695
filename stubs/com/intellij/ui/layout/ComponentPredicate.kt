// Stand-in for the host platform's UI predicate: a condition on components that tells when it changes.
package com.intellij.ui.layout

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)
}
