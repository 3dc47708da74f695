// Stand-in for the host platform's lifetime of a disposable: it ends when the disposable is disposed.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun Disposable.defineNestedLifetime(): LifetimeDefinition = LifetimeDefinition().also { definition ->
  Disposer.register(this) { definition.terminate() }
}
