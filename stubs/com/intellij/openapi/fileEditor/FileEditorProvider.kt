// Stand-in for the host platform's file editor provider: makes editors of one type for the files it accepts.
package com.intellij.openapi.fileEditor

interface FileEditorProvider {
  val editorTypeId: String
}
