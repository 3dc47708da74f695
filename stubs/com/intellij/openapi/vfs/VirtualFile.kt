// Stand-in for the host platform's virtual file: a file of the local file system.
package com.intellij.openapi.vfs

import java.nio.file.Path

open class VirtualFile(val toNioPath: Path) {
  open val name: String get() = toNioPath.fileName?.toString() ?: toNioPath.toString()
  open val path: String get() = toNioPath.toString()

  override fun equals(other: Any?): Boolean = other is VirtualFile && other.toNioPath == toNioPath

  override fun hashCode(): Int = toNioPath.hashCode()

  override fun toString(): String = path
}
