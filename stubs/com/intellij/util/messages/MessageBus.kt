// Stand-in for the host platform's message bus: a topic's publisher calls every listener subscribed to it,
// the ones registered in META-INF/plugin.xml (`applicationListeners`) first; a listener that throws is logged and the
// next one is called.
package com.intellij.util.messages

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  companion object {
    @JvmStatic
    fun <L : Any> create(displayName: String, listenerClass: Class<L>): Topic<L> = Topic(displayName, listenerClass)
  }
}

interface MessageBusConnection {
  fun <L : Any> subscribe(topic: Topic<L>, handler: L)
  fun disconnect()
}

open class MessageBus(private val declaredListeners: (topicClass: String) -> List<Any>) {
  private val subscribers = ConcurrentHashMap<Class<*>, CopyOnWriteArrayList<Any>>()
  private val declared = ConcurrentHashMap<Class<*>, List<Any>>()

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance null
      val listeners = declared.computeIfAbsent(topic.listenerClass) { declaredListeners(it.name) } +
                      subscribers[topic.listenerClass].orEmpty()
      for (listener in listeners) {
        try {
          method.invoke(listener, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          com.intellij.openapi.diagnostic.Logger.getInstance(MessageBus::class.java).error(e.targetException)
        }
      }
      null
    } as L

  /** A connection that is disconnected when [parent] is disposed. */
  fun connect(parent: com.intellij.openapi.Disposable): MessageBusConnection =
    connect().also { connection -> com.intellij.openapi.util.Disposer.register(parent) { connection.disconnect() } }

  fun connect(): MessageBusConnection = object : MessageBusConnection {
    private val mine = ArrayList<Pair<Class<*>, Any>>()

    override fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
      subscribers.computeIfAbsent(topic.listenerClass) { CopyOnWriteArrayList() }.add(handler)
      mine.add(topic.listenerClass to handler)
    }

    override fun disconnect() = mine.forEach { (cls, handler) -> subscribers[cls]?.remove(handler) }
  }
}
