// Stand-in for the generated protocol model of a file id: a file of the backend named by its path.
package com.jetbrains.rd.ide.model

data class RdFileId(val path: String)
