// Stand-in for the host platform's disposable objects.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
