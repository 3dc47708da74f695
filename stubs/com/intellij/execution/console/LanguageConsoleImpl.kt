// Stand-in for the host platform's language console: a console view with a second editor for the input.
package com.intellij.execution.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.editor.Editor

open class LanguageConsoleImpl(editor: Editor?, val consoleEditor: Editor) : ConsoleViewImpl(editor)
