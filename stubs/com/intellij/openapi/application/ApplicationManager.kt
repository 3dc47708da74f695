// Stand-in for the host platform's access to the running application.
package com.intellij.openapi.application

import com.intellij.openapi.application.impl.ApplicationImpl

object ApplicationManager {
  @JvmStatic
  fun getApplication(): Application = ApplicationImpl.instance
}
