// Stand-in for the generated protocol models of a pop-up menu shown on a client (the Alt+Enter menu): its items,
// the calls that run or preview an item, and the submenus the client asks to expand.
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.Property

/** Text with its attributes, as the client draws it. */
data class RdRichAttributedText(val text: String)

class RdDefaultPopupWindowContext

enum class RdPopupMenuItemKind { ErrorFix, InspectionFix, Intention, Gutter, Notification, Other }

enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }

data class RdCustomizableIntentionActionProperties(val showIcon: Boolean, val selectable: Boolean, val showSubmenu: Boolean, val tooltipText: String?)

/** A preview of an intention: HTML, or the text of a file before and after. */
data class RdIntentionPreviewInfo(val html: String?, val fileName: String?, val originalText: String?, val modifiedText: String?)

data class RdPopupMenuModelItem(
  val id: Int,
  val icon: IconModel?,
  val selectedIcon: IconModel?,
  val text: RdRichAttributedText,
  val shortcut: RdRichAttributedText?,
  val actionId: String?,
  val description: String?,
  val separatorText: String?,
  val isSeparator: Boolean,
  val isEnabled: Boolean,
  val hasSubmenu: Boolean,
  val isSelected: Boolean,
  val children: List<RdPopupMenuModelItem>,
  val kind: RdPopupMenuItemKind,
  val priority: RdPopupMenuItemPriority?,
  val customizableProperties: RdCustomizableIntentionActionProperties?,
)

data class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val scrollIndex: Int)

/** The client asks to expand the item [expandedItem]; the backend answers with its [submenu]. */
class RdPopupSubmenuExpandRequest(val expandedItem: Int) {
  val submenu = Property<RdPopupSubmenuModel?>(null)
}

class RdPopupSubmenuModel(val title: String?, val isFocusable: Boolean, val isSpeedSearchEnabled: Boolean) {
  val items = Property<RdPopupMenuModelItems?>(null)
  val executeItem = RdCall<Int, Boolean>()
  val isPrepared = Property(false)
}

class RdPopupMenuModel(
  val adText: List<String>,
  val context: RdDefaultPopupWindowContext,
  val title: String?,
  val isFocusable: Boolean,
  val isSpeedSearchEnabled: Boolean,
) {
  val items = Property<RdPopupMenuModelItems?>(null)
  val executeItem = RdCall<Int, Boolean>()
  val previewItem = RdCall<Int, RdIntentionPreviewInfo?>()
  val expandSubmenu = Property<RdPopupSubmenuExpandRequest?>(null)
  val isPrepared = Property(false)
}
