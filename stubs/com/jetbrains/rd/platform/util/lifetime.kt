// Stand-in for the rd platform's lifetime of a project: it ends when the project closes.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val Project.lifetime: Lifetime get() = this.lifetime
