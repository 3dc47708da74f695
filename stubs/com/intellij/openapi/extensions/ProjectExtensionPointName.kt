// Stand-in for the host platform's project-level extension points: extensions made for each project.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.project.Project

class ProjectExtensionPointName<T : Any>(val name: String) {
  /**
   * The project is ignored; every project gets the same instances, unlike the platform.
   */
  fun getExtensions(project: Project): List<T> = ApplicationImpl.instance.extensions(name.removePrefix("com.intellij."))
}
