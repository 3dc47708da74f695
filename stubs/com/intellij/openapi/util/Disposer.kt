// Stand-in for the host platform's disposer: a tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(WeakHashMap<Disposable, Boolean>())

  @JvmStatic
  fun newDisposable(): Disposable = object : Disposable {
    override fun dispose() {}
  }

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    val runNow = synchronized(this) {
      if (parent in disposed) true else { children.getOrPut(parent) { ArrayList() }.add(child); false }
    }
    // For a disposed parent the platform throws instead.
    if (runNow) dispose(child)
  }

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val toDispose = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty().reversed()
    }
    toDispose.forEach { dispose(it) }
    disposable.dispose()
  }
}
