@file:JvmName("FrontendCefResourceHandlerKt")

package com.jetbrains.thinclient.cef

import com.intellij.openapi.diagnostic.Logger

/**
 * Logs under the handler class's category, which is where the handler's debug lines appear.
 */
internal val LOG = Logger.getInstance(FrontendCefResourceHandler::class.java)
