// Stand-in for the host platform's module context of project-view values: a module, or the content-root
// directory of one.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

fun moduleContext(project: Project, value: Any?): Module? = when (value) {
  is Module -> value
  is PsiDirectory -> ModuleManager.getInstance(project).modules.firstOrNull { it.contentRoot == value.virtualFile }
  else -> null
}

fun moduleContexts(project: Project, values: Array<out Any?>): List<Module> = values.mapNotNull { moduleContext(project, it) }.distinct()
