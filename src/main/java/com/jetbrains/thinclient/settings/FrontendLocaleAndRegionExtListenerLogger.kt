/*
 * Holds a file-level logger for FrontendLocaleAndRegionExtListener, and JvmName sets the class
 * name Java code sees.
 */
@file:JvmName("FrontendLocaleAndRegionExtListenerKt")

package com.jetbrains.thinclient.settings

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(FrontendLocaleAndRegionExtListener::class.java)
