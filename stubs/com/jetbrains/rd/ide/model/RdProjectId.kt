// Stand-in for the rd protocol's generated project id.
package com.jetbrains.rd.ide.model

data class RdProjectId(val value: String)
