// Stand-in for the host platform's application info: the build's dates.
package com.intellij.openapi.application.ex

import java.util.Calendar

interface ApplicationInfoEx {
  fun getMajorReleaseBuildDate(): Calendar
  fun getBuildTime(): Calendar
}
