package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.DurationUnit

/** A connection setting as the tab edits it: its text, and its entry handed on at each change. */
abstract class ConnectionConfigProperty<E>(val name: String, private val default: String) {
  /**
   * Starts at the default text. A reset puts the default back.
   */
  val value: IProperty<String> = Property(default)

  /**
   * Built fresh from the current values each time a handler runs, never cached.
   */
  protected abstract fun entry(): E

  open fun isDefault(): Boolean = value.value == default

  open fun reset() = value.set(default)

  /**
   * The handler gets entry() as it is when the change fires, not the changed value alone.
   */
  open fun subscribeOnChange(lifetime: Lifetime, handler: (E) -> Unit) = value.change.advise(lifetime) { handler(entry()) }
}

/** A duration setting's text and unit. */
data class ConnectionConfigDurationEntry(val value: String, val unit: DurationUnit)

/** A duration setting; without a unit of its own it is entered in seconds. */
class ConnectionConfigDurationProperty(name: String, unit: DurationUnit?) : ConnectionConfigProperty<ConnectionConfigDurationEntry>(name, "") {
  /**
   * When no unit is given, the setting is entered in seconds.
   */
  private val defaultUnit = unit ?: DurationUnit.SECONDS
  val unit: IProperty<DurationUnit> = Property(defaultUnit)

  override fun entry() = ConnectionConfigDurationEntry(value.value, unit.value)

  /**
   * Both the text and the unit must match their defaults to count as default.
   */
  override fun isDefault(): Boolean = super.isDefault() && unit.value == defaultUnit

  /**
   * Resets the text before the unit, so a subscriber may fire twice: first with the default text
   * and the old unit.
   */
  override fun reset() {
    super.reset()
    unit.set(defaultUnit)
  }

  /**
   * Also listens to the unit, so a unit change reaches the handler like a text change, under the
   * same lifetime.
   */
  override fun subscribeOnChange(lifetime: Lifetime, handler: (ConnectionConfigDurationEntry) -> Unit) {
    super.subscribeOnChange(lifetime, handler)
    unit.change.advise(lifetime) { handler(entry()) }
  }
}

/**
 * The entry is the raw text, unparsed. The suffix is kept alongside it.
 */
class ConnectionConfigIntProperty(name: String, val suffix: String) : ConnectionConfigProperty<String>(name, "") {
  override fun entry(): String = value.value
}

object ConnectionPropertyFactory {
  /**
   * Subscribes before returning, so every later change reaches onChange. The initial default fires
   * nothing.
   */
  fun createDurationProperty(lifetime: Lifetime, key: String, unit: DurationUnit?,
                             onChange: (ConnectionConfigDurationEntry) -> Unit): ConnectionConfigDurationProperty =
    ConnectionConfigDurationProperty(key, unit).also { it.subscribeOnChange(lifetime, onChange) }
}
