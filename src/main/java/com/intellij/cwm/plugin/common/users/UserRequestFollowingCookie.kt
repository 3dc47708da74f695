package com.intellij.cwm.plugin.common.users

/** Marks follow requests that this process sends itself, so that it does not answer its own requests. */
object UserRequestFollowingCookie {
  private val local = ThreadLocal.withInitial { false }

  val isLocalChange: Boolean get() = local.get()

  fun using(action: () -> Unit) {
    // Restores the previous mark rather than false, so nested calls keep the outer mark. The mark
    // is seen only by this thread.
    val old = local.get()
    local.set(true)
    try {
      action()
    }
    finally {
      local.set(old)
    }
  }
}
