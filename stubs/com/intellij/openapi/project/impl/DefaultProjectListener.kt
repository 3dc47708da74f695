// Stand-in for the host platform's default-project listener: told when the default project (the template of
// new projects' settings) is created.
package com.intellij.openapi.project.impl

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface DefaultProjectListener {
  fun defaultProjectImplCreated(defaultProject: Project)

  companion object {
    @JvmField
    val TOPIC: Topic<DefaultProjectListener> = Topic.create("DefaultProjectListener", DefaultProjectListener::class.java)
  }
}
