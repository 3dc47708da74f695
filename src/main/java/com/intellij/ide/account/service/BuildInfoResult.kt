package com.intellij.ide.account.service

/**
 * The result of a build check under its key.
 */
class BuildInfoResult(val key: Long, val value: Any?)
