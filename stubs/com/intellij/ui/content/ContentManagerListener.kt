// Stand-in for the host platform's listener of contents added to, removed from and selected in a content manager.
package com.intellij.ui.content

class ContentManagerEvent(val content: Content)

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}
  fun contentRemoved(event: ContentManagerEvent) {}
  fun selectionChanged(event: ContentManagerEvent) {}
}
