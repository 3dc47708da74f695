package com.intellij.shared.model

/**
 * Marks a value that is not checked.
 */
interface ValueMarker : ValueHolder
