// Stand-in for the host platform's status bar of a project frame.
package com.intellij.openapi.wm

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

interface StatusBar {
  val project: Project?
  val currentEditor: FileEditor?
}
