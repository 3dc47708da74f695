/*
 * Declares one package-wide logger whose category comes from the SessionLogOwner class.
 */
package com.jetbrains.rdserver.session2

import com.intellij.openapi.diagnostic.Logger

val logger: Logger = Logger.getInstance(SessionLogOwner::class.java)
