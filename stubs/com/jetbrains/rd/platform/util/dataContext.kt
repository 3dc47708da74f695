// Stand-in for the rd platform's data-context helpers.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project

fun DataContext.getProject(): Project? = PlatformDataKeys.PROJECT.getData(this)

@get:JvmName("projectOf")
val DataContext.project: Project? get() = getProject()
