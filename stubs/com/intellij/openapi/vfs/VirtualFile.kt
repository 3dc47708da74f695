// Stand-in for the host platform's virtual files: a file of the local file system.
package com.intellij.openapi.vfs

import java.nio.file.Path

class VirtualFile(val path: Path) {
  val name: String get() = path.fileName?.toString() ?: path.toString()

  override fun equals(other: Any?): Boolean = other is VirtualFile && other.path == path
  override fun hashCode(): Int = path.hashCode()
  override fun toString(): String = path.toString()
}
