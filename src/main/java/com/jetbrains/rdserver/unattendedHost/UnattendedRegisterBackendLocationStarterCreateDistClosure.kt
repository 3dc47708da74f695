/*
 * A suspendable step that creates the user dist directory and returns its path.
 */
package com.jetbrains.rdserver.unattendedHost

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Files
import java.nio.file.Path

/**
 * Creates the directory for the user dist.
 */
internal class UnattendedRegisterBackendLocationStarterCreateDistClosure(
    private val userProvidedDist: Path
) : suspend (CoroutineScope) -> Path {
    override suspend fun invoke(scope: CoroutineScope): Path {
        // Missing parent directories are created too. An existing directory is not an error, but a
        // non-directory file at that path is.
        return Files.createDirectories(userProvidedDist)
    }
}
