// Stand-in for the host platform's action event: the project and the data of the place an action runs in.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

class AnActionEvent(val project: Project?, val presentation: Presentation = Presentation(), val dataContext: DataContext? = null)
