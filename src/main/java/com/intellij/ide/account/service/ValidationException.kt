package com.intellij.ide.account.service

import java.util.Date

/** A failed build check. */
open class ValidationException(message: String? = null) : RuntimeException(message)

/** The build record does not match this build. */
class BuildCheckException(message: String?) : ValidationException(message)

/** The value may not be checked. */
class CheckFailedException : ValidationException()

/** The build of [date] is past its validity, under [key]. */
class DatedValidationException(val date: Date?, val key: Long) : ValidationException("build of $date")
