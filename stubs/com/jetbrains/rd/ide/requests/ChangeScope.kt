// Stand-in for the rd platform's change scope: the changes one patch session collects to send to a client.
package com.jetbrains.rd.ide.requests

import com.jetbrains.rd.ide.model.RdChange
import com.jetbrains.rd.ide.model.RdPatchItem

class ChangeScope {
  private val changes = ArrayList<RdChange>()

  fun add(change: RdChange) = synchronized(changes) { changes.add(change) }

  fun pushChange(item: RdPatchItem) = add(item)

  /** The changes collected so far, which are then cleared. */
  fun takeChanges(): List<RdChange> = synchronized(changes) { changes.toList().also { changes.clear() } }
}
