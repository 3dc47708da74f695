/*
 * Provides quick documentation in a thin client editor by fetching it from a host-side quick doc
 * session over the rd protocol. Unless a session is passed in, one is requested lazily for the
 * editor id and offset. Its initial element info supplies both the rendered HTML and the location
 * shown in the presentation. Following a link reuses the same session to fetch the linked
 * element's info, which is wrapped in a new target sharing this lifetime. The target is its own
 * pointer.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.model.Pointer
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.getQuickDocHostModel
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.ui.RichTextHtmlUtils
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

import java.awt.Color

import javax.swing.Icon

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

@Suppress("UnstableApiUsage")
internal class ThinClientDocumentationTarget(
    private val provider: ThinClientEditorDocumentationTargetProvider,
    private val editorId: TextControlId,
    private val offset: Int,
    private val initialLifetime: Lifetime? = null,
    private val initialSession: QuickDocSession? = null,
    private val initialElementInfo: QuickDocElementInfo? = null,
) : DocumentationTarget, Pointer<ThinClientDocumentationTarget> {
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Lazy, so provider.nextLifetime is read only when no initialLifetime was given and lifetime
     * is first accessed.
     */
    private val newLifetime: Lifetime by lazy { provider.nextLifetime }

    // Started only when first awaited
    private val quickDocSessionAsync: Deferred<QuickDocSession?> = scope.async(start = CoroutineStart.LAZY) {
        val sessionRequest = SessionRequest(editorId, offset)
        val quickDocHostModel = getQuickDocHostModel(getFrontendProjectSession(provider.project).protocolModel)
        // Suspends until the host answers, with the call bound to this target's lifetime; the
        // reply may be a null session.
        val session = quickDocHostModel.startQuickDocSession.startSuspending(lifetime, sessionRequest)
        // Caches the initial info so the non-suspending presentation getters can read it once the
        // session has arrived.
        computedQuickDocInfo = session?.initialInfo
        session
    }

    /**
     * Set from the IO coroutine and read by the presentation. It stays null until the session call
     * completes, and also when the session is null.
     */
    private var computedQuickDocInfo: QuickDocElementInfo? = null

    /**
     * Returning itself means dereference always yields this same instance.
     */
    override fun createPointer(): Pointer<out DocumentationTarget> = this

    override fun dereference(): ThinClientDocumentationTarget = this

    /**
     * An explicitly passed lifetime takes priority over the provider's.
     */
    val lifetime: Lifetime get() = initialLifetime ?: newLifetime

    private suspend fun tryGetOrCreateQuickDocSession(): QuickDocSession? {
        // A terminated lifetime returns null before initialSession is checked, so even a supplied
        // session is not used.
        if (lifetime.isNotAlive) return null
        return initialSession ?: quickDocSessionAsync.await()
    }

    private suspend fun tryGetOrCreateQuickDocElementInfo(): QuickDocElementInfo? {
        // A supplied element info, as passed by resolveLink, wins over the session's initial info.
        return initialElementInfo ?: tryGetOrCreateQuickDocSession()?.initialInfo
    }

    override fun computePresentation(): TargetPresentation {
        return object : TargetPresentation {
            override fun getBackgroundColor(): Color? {
                return null
            }

            override fun getIcon(): Icon? {
                return null
            }

            override fun getPresentableText(): String {
                return PlatformFrontendSplitBundle.message("")
            }

            override fun getPresentableTextAttributes(): TextAttributes? {
                return null
            }

            override fun getContainerText(): String? {
                return null
            }

            override fun getContainerTextAttributes(): TextAttributes? {
                return null
            }

            override fun getLocationText(): String? {
                // Uses only what is available now and never triggers the session request.
                return (initialElementInfo ?: computedQuickDocInfo)?.locationText
            }

            override fun getLocationIcon(): Icon? {
                val elementInfo = initialElementInfo ?: computedQuickDocInfo ?: return null
                return elementInfo.locationIcon?.fromModel()
            }
        }
    }

    override fun computeDocumentation(): DocumentationResult {
        return DocumentationResult.asyncDocumentation {
            val elementInfo = tryGetOrCreateQuickDocElementInfo()
            // A missing session, element info or description ends with a null result.
            val descriptionHtml = elementInfo?.descriptionHtml ?: return@asyncDocumentation null
            // If highlighting returns null, no documentation is shown.
            val highlightedHtml = RichTextHtmlUtils.highlightAttributedParts(descriptionHtml)
                ?: return@asyncDocumentation null
            DocumentationResult.documentation(highlightedHtml)
        }
    }

    suspend fun resolveLink(url: String): LinkResolveResult? {
        val quickDocSession = tryGetOrCreateQuickDocSession() ?: return null
        // Asks the host for the linked element's info within the same lifetime.
        val elementInfo = quickDocSession.fetchInfoByLink.startSuspending(lifetime, url)
        val documentationTarget =
            ThinClientDocumentationTarget(provider, editorId, offset, lifetime, quickDocSession, elementInfo)
        return LinkResolveResult.resolvedTarget(documentationTarget)
    }
}
