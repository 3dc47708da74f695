// Stand-in for the host platform's kinds of editors.
package com.intellij.openapi.editor

enum class EditorKind { UNTYPED, MAIN_EDITOR, CONSOLE, PREVIEW, DIFF }
