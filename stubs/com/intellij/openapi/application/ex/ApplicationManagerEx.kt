// Stand-in for the host platform's extended application manager: whether the IDE runs an integration test.
package com.intellij.openapi.application.ex

object ApplicationManagerEx {
  @JvmStatic
  fun isInIntegrationTest(): Boolean = java.lang.Boolean.getBoolean("idea.is.integration.test")
}
