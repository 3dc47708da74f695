// Stand-in for the rd platform's constants: characters a user name shown to others may not hold.
package com.jetbrains.rd.platform

object RdConstants {
  val notAllowedNameCharactersRegex: Regex = Regex("[\\p{Cntrl}<>\"'&]")
}
