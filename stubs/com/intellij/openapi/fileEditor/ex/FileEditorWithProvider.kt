// Stand-in for the host platform's pair of a file editor and the provider that made it.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider

data class FileEditorWithProvider(val fileEditor: FileEditor, val provider: FileEditorProvider)
