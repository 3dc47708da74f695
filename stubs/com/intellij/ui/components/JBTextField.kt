// Stand-in for the host platform's text field.
package com.intellij.ui.components

import javax.swing.JTextField

open class JBTextField : JTextField()
