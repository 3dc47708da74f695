// Stand-in for the host platform's intention preview: what the intention would change, without changing it.
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.Callable

sealed interface IntentionPreviewInfo {
  /** The intention gives no preview. */
  object EMPTY : IntentionPreviewInfo

  /** A preview as HTML. */
  data class Html(val content: String) : IntentionPreviewInfo

  /** The file text before and after. */
  data class CustomDiff(val fileName: String, val originalText: String, val modifiedText: String) : IntentionPreviewInfo
}

/** An intention that can say what it would do. */
interface PreviewableIntention {
  fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo
}

class IntentionPreviewComputable(
  private val project: Project,
  private val action: IntentionAction,
  private val file: PsiFile,
  private val editor: Editor,
  private val fixOffset: Int,
) : Callable<IntentionPreviewInfo> {
  /**
   * fixOffset is unused here; an intention without PreviewableIntention gives EMPTY.
   */
  override fun call(): IntentionPreviewInfo = (action as? PreviewableIntention)?.generatePreview(project, editor, file) ?: IntentionPreviewInfo.EMPTY
}
