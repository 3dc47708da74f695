/*
 * Gathers drawn text into a list model. A renderer listener, registered under a fresh lifetime,
 * keeps the trimmed, non-empty text of each text command and announces each addition. The repaint
 * callback terminates that lifetime.
 */
package com.jetbrains.thinclient.lux.actions

import com.jetbrains.rd.ide.model.LxDrawOperation
import com.jetbrains.rd.ide.model.LxDrawTextCommand
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.lux.holders.LuxFrontendComponentHolder
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import javax.swing.AbstractListModel

class TextListModel(holder: LuxFrontendComponentHolder) : AbstractListModel<String>() {
    private val allText = mutableListOf<String>()

    init {
        val listener = object : LuxRendererListener {
            override fun afterDrawOperationAppliedOnBuffer(operation: LxDrawOperation) {
                val command = operation.command
                if (command !is LxDrawTextCommand) return

                val text = command.text.trim()
                if (text.isEmpty()) return

                allText.add(text)
                // Announces only the new last row; for example, the third string fires the
                // interval 2 to 2.
                fireIntervalAdded(this@TextListModel, allText.size - 1, allText.size - 1)
            }
        }
        val lifetime = LifetimeDefinition()
        // Registered before the repaint is forced, so that repaint's draw operations reach the
        // listener.
        holder.panel.addRendererListener(lifetime, listener)

        // Text is collected only while the forced repaint runs; the listener is removed afterwards.
        holder.panel.forceHostToRepaint {
            lifetime.terminate()
        }
    }

    override fun getSize(): Int {
        return allText.size
    }

    override fun getElementAt(index: Int): String {
        return allText[index]
    }
}
