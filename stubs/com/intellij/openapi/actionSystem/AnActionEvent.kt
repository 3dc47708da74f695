// Stand-in for the host platform's action event: the data context, the presentation and the place of an action.
package com.intellij.openapi.actionSystem

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String)
