package com.jetbrains.rdserver.ui.intentions

import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs the item the client chose in the menu. */
internal class AltEnterMenuExecuteItemClosure(private val menu: AltEnterMenu) : suspend (Lifetime, Int) -> Boolean {
  /**
   * Forwards to executeItem, where true means the request is done.
   */
  override suspend fun invoke(lifetime: Lifetime, id: Int): Boolean = menu.executeItem(lifetime, id)
}

/** Previews the item the client points at in the menu. */
internal class AltEnterMenuPreviewItemClosure(private val menu: AltEnterMenu) : suspend (Lifetime, Int) -> RdIntentionPreviewInfo? {
  /**
   * Null means this id has no preview.
   */
  override suspend fun invoke(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? = menu.previewItem(lifetime, id)
}

/** Runs the item the client chose in a submenu. */
internal class AltEnterMenuExecuteSubmenuItemClosure(private val menu: AltEnterMenu) : suspend (Lifetime, Int) -> Boolean {
  /**
   * Submenu ids live in the same actionsById, so the same executeItem serves them.
   */
  override suspend fun invoke(lifetime: Lifetime, id: Int): Boolean = menu.executeItem(lifetime, id)
}
