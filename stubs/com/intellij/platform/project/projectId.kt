// Stand-in for the host platform's project ids: the id of a project that the frontend and backend share.
package com.intellij.platform.project

import com.intellij.openapi.project.Project

fun Project.projectId(): String = basePath ?: name
