package com.intellij.ide.account.service

import com.intellij.shared.model.ValueHolder

/**
 * A value that the build-date check does not accept.
 */
interface ExemptHolder : ValueHolder
