// Stand-in for the rd protocol model of an open project as a client sees it: whether it is loaded.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property

class Solution {
  val isLoaded: Property<Boolean> = Property(false)
}
