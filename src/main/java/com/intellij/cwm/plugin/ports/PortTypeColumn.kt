/*
 * Table column that shows each forwarded port's type by its name.
 */
package com.intellij.cwm.plugin.ports

import com.intellij.util.ui.ColumnInfo

class PortTypeColumn(columnName: String) : ColumnInfo<UiForwardedPort, String>(columnName) {
    override fun valueOf(item: UiForwardedPort): String = item.type.name
}
