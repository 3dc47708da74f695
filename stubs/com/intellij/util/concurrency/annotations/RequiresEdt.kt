// Stand-in for the host platform's marker of code that runs on the event dispatch thread.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.CONSTRUCTOR)
annotation class RequiresEdt
