package com.jetbrains.rdserver.session2

/** Something that provides an integer value. */
interface ValueProvider {
  /**
   * No range or sign is promised; any Int may be returned.
   */
  val value: Int
}
