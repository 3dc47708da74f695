// Stand-in for the host platform's text an empty component shows.
package com.intellij.util.ui

class StatusText {
  var text: String = ""
}
