package com.intellij.cwm.plugin.common.control

/** The colours that tell the users of a session apart. */
object CodeWithMeColors {
  const val COLOR_BUCKETS = 8

  /** The bucket that the user's name hashes to, or the next one that no other user holds (all taken: the hashed one). */
  fun calculateColorBucketForUser(userName: String, occupiedBuckets: Collection<Int>): Int {
    // floorMod keeps negative hash codes in 0..7. For example, a hash of -3 gives bucket 5.
    val preferred = Math.floorMod(userName.hashCode(), COLOR_BUCKETS)
    // Probes forward and wraps around. For example, with 5 preferred and 5 and 6 taken, the result
    // is 7.
    return (0 until COLOR_BUCKETS).map { (preferred + it) % COLOR_BUCKETS }.firstOrNull { it !in occupiedBuckets } ?: preferred
  }
}
