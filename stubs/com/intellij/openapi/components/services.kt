// Stand-in for the host platform's service look-up: services registered in META-INF/plugin.xml.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

inline fun <reified T : Any> service(): T =
  ApplicationManager.getApplication().getService(T::class.java) ?: throw IllegalStateException("no service ${T::class.java.name}")

inline fun <reified T : Any> com.intellij.openapi.project.Project.service(): T =
  getService(T::class.java) ?: throw IllegalStateException("no project service ${T::class.java.name}")
