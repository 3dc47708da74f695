// Stand-in for the generated UI-automation protocol model of a text control (its text is a reactive property).
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class BeTextControl(val text: IProperty<String> = Property(""))

class BeTextControlWithLanguage(val textControl: BeTextControl = BeTextControl(), val language: String? = null)
