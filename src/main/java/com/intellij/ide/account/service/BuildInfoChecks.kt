package com.intellij.ide.account.service

/** Build text a check compares with. */
class BuildInfoString(val text: String)

/** The text of a build record. */
class RecordText(val text: String)

/** The first check of a build result. */
class PrimaryCheck

/** The second check of a build result. */
class SecondaryCheck

/** The check of a result derived from the first one. */
class DerivedCheck
