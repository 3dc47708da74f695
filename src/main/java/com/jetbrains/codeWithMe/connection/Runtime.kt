package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/** The program a side runs with and its options. */
@Serializable
data class Runtime(val executable: String, val arguments: List<String> = emptyList())
