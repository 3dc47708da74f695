// Stand-in for the host platform's per-client application session.
package com.intellij.openapi.client

interface ClientAppSession
