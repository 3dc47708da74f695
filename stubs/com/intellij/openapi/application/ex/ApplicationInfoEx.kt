// Stand-in for the host platform's application info: the build's dates; this build is a release, not an early-access one.
package com.intellij.openapi.application.ex

import java.util.Calendar

interface ApplicationInfoEx {
  fun getMajorReleaseBuildDate(): Calendar
  fun getBuildTime(): Calendar
  val isEAP: Boolean get() = false
}
