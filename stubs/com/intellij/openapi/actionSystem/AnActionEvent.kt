// Stand-in for the host platform's action event: the data context, the presentation and the place of an action.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String) {
  /** An event in [project], with [dataContext] for the other data. */
  constructor(project: Project?, presentation: Presentation = Presentation(), dataContext: DataContext? = null) :
    this(DataContext { if (it == PlatformDataKeys.PROJECT.name) project else dataContext?.getData(it) }, presentation, "")

  val project: Project? get() = PlatformDataKeys.PROJECT.getData(dataContext)

  fun <T> getData(key: DataKey<T>): T? = key.getData(dataContext)
}
