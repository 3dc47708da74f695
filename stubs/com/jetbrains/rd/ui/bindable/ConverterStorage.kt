// Stand-in for the rd platform's store of the Swing components a client's controls stand for: each kept under an
// id (the control's data id) for as long as its lifetime lives.
package com.jetbrains.rd.ui.bindable

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ConverterStorage private constructor() {
  private val components = ConcurrentHashMap<Int, Component>()
  private val ids = ConcurrentHashMap<Component, Int>()

  fun storeComponent(component: Component, model: BeControl, lifetime: Lifetime) {
    val id = nextId.incrementAndGet()
    components[id] = component
    ids[component] = id
    model.dataId.set(id)
    lifetime.onTermination {
      components.remove(id)
      ids.remove(component, id)
    }
  }

  fun tryGetComponentByDataId(id: Int): Component? = components[id]

  companion object {
    private val nextId = AtomicInteger()
    private val storages = ConcurrentHashMap<ClientId, ConverterStorage>()

    @JvmStatic
    fun getInstance(session: ClientAppSession): ConverterStorage =
      storages.computeIfAbsent(session.clientId) { id -> ConverterStorage().also { session.lifetime.onTermination { storages.remove(id) } } }

    @JvmStatic
    fun getComponentId(component: Component?, session: ClientAppSession): Int? = component?.let { getInstance(session).ids[it] }
  }
}
