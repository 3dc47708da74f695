/*
 * Interface for any object that exposes a name as a String.
 */
package com.intellij.platform.split.connection.coroutines

interface Named {
  val name: String
}
