// Stand-in for the host platform's intentions found at the caret, by kind, each with its sub-options and icon.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.util.Iconable
import javax.swing.Icon

class IntentionActionWithTextCaching(val action: IntentionAction, val optionActions: List<IntentionAction> = emptyList(), val fixOffset: Int = -1) {
  val text: String get() = action.text

  companion object {
    private val shortcuts = java.util.concurrent.ConcurrentHashMap<IntentionAction, ShortcutSet>()

    /** Binds a shortcut to an intention. */
    @JvmStatic
    fun setShortcutSet(action: IntentionAction, shortcutSet: ShortcutSet) {
      shortcuts[action] = shortcutSet
    }

    @JvmStatic
    fun getShortcutSet(action: IntentionAction): ShortcutSet? = shortcuts[action]
  }
}

class CachedIntentions {
  val errorFixes: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val inspectionFixes: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val intentions: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val gutters: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val notifications: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()

  /** All intentions, error fixes first. */
  val allActions: List<IntentionActionWithTextCaching> get() = (errorFixes + inspectionFixes + intentions + gutters + notifications).toList()

  fun getIcon(action: IntentionActionWithTextCaching): Icon? = (action.action as? Iconable)?.getIcon(0)
}
