// Stand-in for the host platform's mapping of a property into one that UI code reads.
package com.intellij.openapi.rd

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property

fun <T, R> IPropertyView<T>.mapIntoUiProperty(lifetime: Lifetime, map: (T) -> R): IPropertyView<R> =
  Property(map(value)).also { target -> advise(lifetime) { target.value = map(it) } }
