// Stand-in for the host platform's pointer: restores an object in a later read action.
package com.intellij.model

interface Pointer<T> {
  fun dereference(): T?
}
