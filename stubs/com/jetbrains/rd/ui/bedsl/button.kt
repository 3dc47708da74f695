// Stand-in for the rd platform's UI description language: buttons and links that run an action.
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

fun button(text: String, lifetime: Lifetime, action: () -> Unit): BeControl = BeLink(text, action).also { it.settings["button"] = true }

fun link(text: String, lifetime: Lifetime, action: () -> Unit): BeLink = BeLink(text, action)
