package com.intellij.ide.account.service

import com.intellij.shared.model.ValueHolder

/**
 * A build record with its masked key.
 */
class BuildInfoRecord(
  val key: Long, val raw1: String, val raw2: Long, val raw3: String, val raw4: String, val raw5: Int,
  val raw6: String, val raw7: String, val raw9: String,
) : ValueHolder
