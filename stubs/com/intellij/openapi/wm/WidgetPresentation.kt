// Stand-in for the host platform's status-bar widget presentations: what a widget shows, as flows of values.
package com.intellij.openapi.wm

import kotlinx.coroutines.flow.Flow
import javax.swing.Icon

interface WidgetPresentation

interface TextWidgetPresentation : WidgetPresentation {
  fun text(): Flow<String?>
}

interface IconWidgetPresentation : WidgetPresentation {
  fun icon(): Flow<Icon?>
}
