// Stand-in for the host platform's things that have an icon.
package com.intellij.openapi.util

import javax.swing.Icon

interface Iconable {
  fun getIcon(flags: Int): Icon?
}
