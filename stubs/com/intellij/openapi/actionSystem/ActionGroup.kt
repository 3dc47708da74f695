// Stand-in for the host platform's group of actions.
package com.intellij.openapi.actionSystem

open class ActionGroup(val children: List<AnAction> = emptyList())
