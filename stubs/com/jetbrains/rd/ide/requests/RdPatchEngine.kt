// Stand-in for the rd platform's view of a patch engine: its open (accumulating) session, if any.
package com.jetbrains.rd.ide.requests

interface RdPatchEngine {
  fun getCurrentSession(): PatchEngine.AccumulatingSession?
}
