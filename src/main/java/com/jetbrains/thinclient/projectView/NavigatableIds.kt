package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

/** The ids of the remote Project View nodes selected where the action runs. */
fun getNavigatableIDs(e: AnActionEvent): List<Int> =
  e.dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS).orEmpty().filterIsInstance<ThinClientProjectViewNode>().map { it.id }
