// Stand-in for the host platform's text field with extensions (icons, error outline).
package com.intellij.ui.components.fields

import javax.swing.JTextField

open class ExtendableTextField(text: String = "") : JTextField(text)
