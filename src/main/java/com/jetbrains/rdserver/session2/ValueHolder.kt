package com.jetbrains.rdserver.session2

/**
 * Wraps a single integer value.
 *
 * @property value The integer value.
 */
data class ValueHolder(override val value: Int) : ValueProvider
