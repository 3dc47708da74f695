// Stand-in for the host platform's marker of texts that need no translation.
package com.intellij.openapi.util

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class NlsSafe
