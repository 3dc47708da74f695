// Stand-in for the host platform's presentation of a target: its text, icons and location.
package com.intellij.platform.backend.presentation

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import javax.swing.Icon

interface TargetPresentation {
  fun getBackgroundColor(): Color?
  fun getIcon(): Icon?
  fun getPresentableText(): String
  fun getPresentableTextAttributes(): TextAttributes?
  fun getContainerText(): String?
  fun getContainerTextAttributes(): TextAttributes?
  fun getLocationText(): String?
  fun getLocationIcon(): Icon?
}
