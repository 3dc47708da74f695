package com.intellij.ide.account.service

import com.intellij.shared.model.ValueHolder

/**
 * A value that holds build information.
 */
interface BuildInfoHolder : ValueHolder
