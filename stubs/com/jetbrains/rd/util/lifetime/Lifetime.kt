// Stand-in for the rd framework's lifetimes (the maker's rd jars are not used): a lifetime ends once,
// runs its termination actions in reverse order and ends its nested lifetimes and coroutine scope.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class Lifetime internal constructor(private val eternal: Boolean) {
  private val actions = ArrayList<() -> Unit>()
  @Volatile
  var isAlive: Boolean = true
    private set

  /** A scope whose jobs are cancelled when this lifetime ends. */
  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob()).also { scope -> onTermination { scope.cancel() } }
  }

  fun onTermination(action: () -> Unit) {
    val runNow = synchronized(actions) { if (isAlive) { actions.add(action); false } else true }
    if (runNow) action()
  }

  /** Runs [action] when this lifetime ends, unless it has already ended; tells whether it was added. */
  fun onTerminationIfAlive(action: () -> Unit): Boolean =
    synchronized(actions) { if (isAlive) actions.add(action) else false }

  /** Runs [opening] now and [terminationAction] when this lifetime ends, if it is still alive. */
  fun <T> bracketIfAlive(opening: () -> T, terminationAction: () -> Unit): T? {
    if (!isAlive) return null
    return opening().also { onTermination(terminationAction) }
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested ->
    onTermination { nested.terminate() }
  }

  protected fun doTerminate() {
    if (eternal) return
    val toRun = synchronized(actions) {
      if (!isAlive) return
      isAlive = false
      actions.reversed().also { actions.clear() }
    }
    toRun.forEach { it() }
  }

  companion object {
    @JvmField
    val Eternal: Lifetime = Lifetime(true)
  }
}

class LifetimeDefinition() : Lifetime(false) {
  /** A definition that also ends when [parent] ends. */
  constructor(parent: Lifetime) : this() {
    parent.onTermination { terminate() }
  }

  val lifetime: Lifetime get() = this

  fun terminate(supportsTerminationUnderExecuting: Boolean = false) = doTerminate()
}

/** A lifetime that ends when this one or [other] ends. */
fun Lifetime.intersect(other: Lifetime): LifetimeDefinition = LifetimeDefinition(this).also { other.onTermination { it.terminate() } }

val Lifetime.isNotAlive: Boolean get() = !isAlive

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val Lifetime.isAlive: Boolean get() = this.isAlive
