// Stand-in for the rd platform's conversion of an action's presentation to its protocol model.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rd.ide.model.ActionPresentationModel

fun Presentation.toModel(action: AnAction): ActionPresentationModel =
  ActionPresentationModel(text, isEnabled, isVisible, action is ActionGroup)
