// Stand-in for the host platform's version of a user agreement document.
package com.intellij.ide.gdpr

data class Version(val major: Int, val minor: Int) {
  override fun toString(): String = "$major.$minor"
}
