// Stand-in for the host platform's unique name generator: a name not given before, numbered when it was.
package com.intellij.util.text

class UniqueNameGenerator {
  private val given = HashSet<String>()

  fun generateUniqueName(name: String): String {
    var candidate = name
    var index = 2
    while (!given.add(candidate)) candidate = name + index++
    return candidate
  }
}
