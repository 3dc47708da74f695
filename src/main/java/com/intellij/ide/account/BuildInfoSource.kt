package com.intellij.ide.account

import com.intellij.ide.account.service.BuildInfoRecord
import java.util.Date

/**
 * Where the build information of the running IDE comes from, and how a build record is checked.
 */
interface BuildInfoSource {
  /**
   * The date depends on the version as well as the stamp, so both must come from the same build.
   */
  fun createInfo(raw1: String, raw2: Long, raw3: String, raw4: String, raw5: Int, raw6: String, raw7: String, raw8: Long, raw9: String): BuildInfoRecord
  fun getBuildDate(timeStampBuild: Long, version: Int): Date
  fun getBuildTime(timeStamp: Long): Date
  fun createValidator(): BuildInfoValidator
}
