// Stand-in for the host platform's bridges between lifetimes and disposables.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

/** A disposable that is disposed when this lifetime ends. */
fun Lifetime.createNestedDisposable(): Disposable = Disposer.newDisposable().also { disposable ->
  onTermination { Disposer.dispose(disposable) }
}
