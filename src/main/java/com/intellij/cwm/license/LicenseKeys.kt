package com.intellij.cwm.license

import com.intellij.openapi.util.registry.Registry

/** The licences that enable shared sessions, and whether they may be looked up. */
object LicenseKeys {
  private const val LOOKUP_KEY = "cwm.license.lookup"

  @JvmStatic
  fun getLicenseNames(): List<String> = emptyList()

  @JvmStatic
  fun isLookupEnabled(): Boolean = Registry.`is`(LOOKUP_KEY)

  @JvmStatic
  fun isLookupDisabled(): Boolean = !isLookupEnabled()
}
