// Stand-in for the host platform's application info: the build time is when the running classes were built.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.ex.ApplicationInfoEx
import java.io.File
import java.util.Calendar

class ApplicationInfoImpl private constructor() : ApplicationInfoEx {
  private val built = Calendar.getInstance().apply {
    timeInMillis = File(ApplicationInfoImpl::class.java.protectionDomain.codeSource.location.toURI()).lastModified()
  }

  /**
   * Equals the build time here; the platform gives the major release's own date.
   */
  override fun getMajorReleaseBuildDate(): Calendar = built.clone() as Calendar
  override fun getBuildTime(): Calendar = built.clone() as Calendar

  companion object {
    private val instance = ApplicationInfoImpl()

    @JvmStatic
    fun getShadowInstance(): ApplicationInfoEx = instance
  }
}
