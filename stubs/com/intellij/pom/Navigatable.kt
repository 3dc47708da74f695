// Stand-in for the host platform's things a user can navigate to (open in an editor, select in a view).
package com.intellij.pom

interface Navigatable {
  fun navigate(requestFocus: Boolean)
  fun canNavigate(): Boolean = true
}
