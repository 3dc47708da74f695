package com.jetbrains.rdserver.ui.intentions

import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs the item the client chose in the menu. */
internal class AltEnterMenuCreateModelClosure(private val menu: AltEnterMenu) : suspend (Lifetime, Int) -> Boolean {
  override suspend fun invoke(lifetime: Lifetime, id: Int): Boolean = menu.executeItem(lifetime, id)
}

/** Previews the item the client points at in the menu. */
internal class AltEnterMenuCreateModelClosure2(private val menu: AltEnterMenu) : suspend (Lifetime, Int) -> RdIntentionPreviewInfo? {
  override suspend fun invoke(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? = menu.previewItem(lifetime, id)
}

/** Runs the item the client chose in a submenu. */
internal class AltEnterMenuCreateModelClosure3x1(private val menu: AltEnterMenu) : suspend (Lifetime, Int) -> Boolean {
  override suspend fun invoke(lifetime: Lifetime, id: Int): Boolean = menu.executeItem(lifetime, id)
}
