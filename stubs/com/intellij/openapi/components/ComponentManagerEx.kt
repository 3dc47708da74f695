// Stand-in for the host platform's component manager with suspending service look-up, and its error for a
// service that is not registered.
package com.intellij.openapi.components

interface ComponentManagerEx {
  suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T
}

fun serviceNotFoundError(componentManager: Any, serviceClass: Class<*>): Throwable =
  IllegalStateException("no service ${serviceClass.name} in $componentManager")
