package com.intellij.platform.split.connection.settings

/** A connection setting: the system property of its [name] when set, else [default]. */
class ConnectionSetting<T>(private val name: String, private val default: T, private val parse: (String) -> T) {
  /**
   * Read on every access, so a changed system property takes effect at once; a parse failure
   * propagates to the caller.
   */
  val value: T get() = System.getProperty(name)?.let(parse) ?: default

  fun value(): T = value

  fun get(): T = value
}
