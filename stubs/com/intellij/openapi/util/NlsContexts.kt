// Stand-in for the host platform's annotations of localized strings.
package com.intellij.openapi.util

object NlsContexts {
  @Retention(AnnotationRetention.SOURCE)
  @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
  annotation class NotificationContent
}
