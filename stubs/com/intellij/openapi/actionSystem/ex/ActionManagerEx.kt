// Stand-in for the host platform's action manager: the actions registered in META-INF/plugin.xml by id, and the
// callbacks around performing one (AnActionListener before and after).
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.impl.ApplicationImpl
import java.util.concurrent.ConcurrentHashMap

interface AnActionListener {
  fun beforeActionPerformed(action: AnAction, event: AnActionEvent) {}
  fun afterActionPerformed(action: AnAction, event: AnActionEvent) {}

  companion object {
    @JvmField
    val TOPIC = com.intellij.util.messages.Topic.create("action listener", AnActionListener::class.java)
  }
}

class ActionManagerEx private constructor() {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun getAction(id: String): AnAction? {
    actions[id]?.let { return it }
    val className = ApplicationImpl.instance.actionClasses[id] ?: return null
    return actions.computeIfAbsent(id) { ApplicationImpl.instance.create(className) }
  }

  fun registerAction(id: String, action: AnAction) {
    actions[id] = action
  }

  /** The id of a registered action. */
  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

  fun performWithActionCallbacks(action: AnAction, event: AnActionEvent, runnable: Runnable) {
    val publisher = ApplicationImpl.instance.messageBus.syncPublisher(AnActionListener.TOPIC)
    publisher.beforeActionPerformed(action, event)
    try {
      runnable.run()
    }
    finally {
      publisher.afterActionPerformed(action, event)
    }
  }

  companion object {
    private val instance = ActionManagerEx()

    @JvmStatic
    fun getInstanceEx(): ActionManagerEx = instance
  }
}
