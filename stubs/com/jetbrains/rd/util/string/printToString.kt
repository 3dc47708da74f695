// Stand-in for the rd framework's printing of models.
package com.jetbrains.rd.util.string

/**
 * This stub uses plain toString, unlike rd, which pretty-prints models that can print themselves.
 */
fun Any?.printToString(): String = toString()
