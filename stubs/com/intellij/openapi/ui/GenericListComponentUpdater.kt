// Stand-in for the host platform's updater of a popup list's items while they are computed.
package com.intellij.openapi.ui

interface GenericListComponentUpdater<T> {
  fun replaceModel(data: List<T>)
}
