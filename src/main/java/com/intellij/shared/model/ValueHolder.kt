package com.intellij.shared.model

/**
 * A value that build checks are made on.
 */
interface ValueHolder
