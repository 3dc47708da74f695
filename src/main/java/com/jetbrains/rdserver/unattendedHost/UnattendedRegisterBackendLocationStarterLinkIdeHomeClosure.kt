package com.jetbrains.rdserver.unattendedHost

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Files
import java.nio.file.Path

/**
 * Creates a symlink under the [linkPath], pointing to the [ideHome].
 */
internal class UnattendedRegisterBackendLocationStarterLinkIdeHomeClosure(
    private val linkPath: Path,
    private val ideHome: Path
) : suspend (CoroutineScope) -> Path {
    override suspend fun invoke(scope: CoroutineScope): Path {
        // Fails if linkPath already exists, which is why the caller checks for it first.
        return Files.createSymbolicLink(linkPath, ideHome)
    }
}
