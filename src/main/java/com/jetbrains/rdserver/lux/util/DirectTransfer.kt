package com.jetbrains.rdserver.lux.util

import com.intellij.ide.DataManager
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDirectTransferControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.awt.Component
import javax.swing.JComponent

private val nextComponentId = AtomicInteger()
private val transferredComponents = ConcurrentHashMap<Pair<ClientAppSession, Int>, Component>()

/**
 * A control that shows [component] to the client of [session] as it is, for as long as [lifetime] lives; its data
 * comes from [dataContextPanel] when given.
 */
fun createDirectTransferComponent(lifetime: Lifetime, session: ClientAppSession, component: Component,
                                  dataContextPanel: JComponent? = null): BeControl {
  // Ids are shared by all sessions. The key pairs the id with its session, so two sessions'
  // entries never collide.
  val id = nextComponentId.incrementAndGet()
  transferredComponents[session to id] = component
  // The data context is taken once, here, from dataContextPanel. A component that is not a
  // JComponent gets none.
  dataContextPanel?.let { panel -> (component as? JComponent)?.putClientProperty(DATA_CONTEXT_PANEL, DataManager.getInstance().getDataContext(panel)) }
  // Both the mapping and the client property are cleared, so isUnderDirectTransfer turns false
  // once lifetime ends.
  lifetime.onTermination {
    transferredComponents.remove(session to id)
    (component as? JComponent)?.putClientProperty(DATA_CONTEXT_PANEL, null)
  }
  return BeDirectTransferControl(id)
}

/** Whether this component, or one it is in, is shown to a client as it is. */
fun Component.isUnderDirectTransfer(): Boolean =
  generateSequence(this) { it.parent }.any { c -> transferredComponents.values.any { it === c } }

private const val DATA_CONTEXT_PANEL = "lux.direct.transfer.dataContext"
