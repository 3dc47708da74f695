package com.jetbrains.rdserver.toolWindow

import com.intellij.toolWindow.InternalDecoratorImpl

/** The panel around a client's tool window component, with a header above it. */
class BackendToolwindowHeaderDecorator(val toolWindow: BackendToolWindow) : InternalDecoratorImpl()
