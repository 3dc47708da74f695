// Stand-in for the host platform's actions that may run while indexes are being built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

abstract class DumbAwareAction : AnAction()
