// Stand-in for the host platform's bridge from lifetimes to disposables.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

/** A disposable disposed when this lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  // This stub ignores debugName, unlike the platform.
  val disposable = Disposer.newDisposable()
  onTermination { Disposer.dispose(disposable) }
  return disposable
}
