// Stand-in for the host platform's embedded browser: only its panel type, which LUX sends to the client as it is.
package com.intellij.ui.jcef

import javax.swing.JPanel

class JBCefBrowser {
  class MyPanel : JPanel()
}
