package com.jetbrains.rdclient.client

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.services.IdeBackend

/**
 * The frontend's session of a project.
 */
class FrontendProjectSession(val project: Project)

/**
 * Makes a new session on every call, so two calls never return the same instance.
 */
fun getFrontendProjectSession(project: Project): FrontendProjectSession = FrontendProjectSession(project)

/** The protocol to the project's backend. */
val FrontendProjectSession.protocolModel: IProtocol get() = IdeBackend.getInstance(project).protocol
