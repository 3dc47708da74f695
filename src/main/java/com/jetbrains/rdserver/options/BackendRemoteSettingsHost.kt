/*
 * Hosts the IDE's settings pages on the backend and exposes them to a remote client through the
 * reactive RemoteSettingsModel carried by the session protocol. A refresh, coalesced by
 * requestRefresh and run on the EDT, installs a RemoteSettingsSession under this host's key or
 * waits until the current one reports it can be disposed. createNewSession gives the controller
 * the configurables from BackendConfigurablesStorage. As the client opens pages, it connects each
 * page's apply, reset and modified-check signals to the backend Configurable and streams its Swing
 * component across. Created components are cached in one identity map shared by all pages and are
 * disposed together when the session is applied or cancelled. The private helpers at the end
 * rebuild cached string tables used for log text, bundle keys and the window key.
 */
package com.jetbrains.rdserver.options

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.DataManager
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableCardPanel
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.options.newEditor.SettingsTreeView
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsModel
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.RemoteSettingsSessionKey
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.codeWithMe.model.remoteSettingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import java.lang.reflect.InvocationTargetException
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every subscription made here is scoped to lifetime, so all handlers, data providers and the
 * message-bus connection end when that lifetime terminates.
 */
class BackendRemoteSettingsHost(private val lifetime: Lifetime, private val project: Project?, internal val session: ClientAppSession) {
    /**
     * Entry key in model.remoteSettingsSessions; with no project the project id is null, so this
     * host then uses the key that has no project.
     */
    internal val key = RemoteSettingsSessionKey(project?.rdProjectId)

    /**
     * Set by the first requestRefresh and cleared when the scheduled EDT task starts, so calls
     * made in between schedule nothing extra.
     */
    private val isRefreshRequested = AtomicBoolean(false)
    /**
     * Compares keys by reference, not equals, so two configurables that are equal still get
     * separate components; filled by getComponent and emptied by disposeComponents.
     */
    private val initializedConfigurables = IdentityHashMap<Configurable, JComponent>()

    /**
     * Read from the session's protocol on every access rather than stored.
     */
    internal val model: RemoteSettingsModel
        get() = session.protocol.remoteSettingsModel

    /**
     * Returns the cached component, and builds one with ConfigurableCardPanel only when
     * createIfNeeded is true; a null lookup with createIfNeeded false returns null without
     * creating anything.
     */
    internal fun getComponent(configurable: Configurable, createIfNeeded: Boolean): JComponent? {
        var component = initializedConfigurables[configurable]
        if (component == null && createIfNeeded) {
            component = ConfigurableCardPanel.createConfigurableComponent(configurable)
            initializedConfigurables[configurable] = component
        }
        return component
    }

    /**
     * Releases the UI of every configurable that got a component, then empties the cache so the
     * next getComponent builds a fresh one.
     */
    private fun disposeComponents() {
        initializedConfigurables.keys.forEach {
            it.disposeUIResources()
        }
        initializedConfigurables.clear()
    }

    /**
     * The closure runs on the EDT and finishes before the plugin listener is subscribed; the bus
     * connection is tied to a nested disposable of lifetime, so it is dropped with it.
     */
    fun bind(): Job = lifetime.coroutineScope.launch {
        withContext(Dispatchers.EDT, BackendRemoteSettingsHostBindRefreshClosure(this@BackendRemoteSettingsHost))
        ApplicationManager.getApplication()
            .messageBus.connect(lifetime.createNestedDisposable())
            .subscribe(DynamicPluginListener.TOPIC, BackendRemoteSettingsHostBindPluginListener(this@BackendRemoteSettingsHost))
    }

    /**
     * compareAndSet lets only the first caller since the last run launch a task; for example three
     * calls before the EDT task starts produce one refresh.
     */
    internal fun requestRefresh() {
        if (!isRefreshRequested.compareAndSet(false, true)) return

        lifetime.coroutineScope.launch(Dispatchers.EDT) {
            // Cleared before refreshing, so a request that arrives while the refresh runs
            // schedules another run instead of being lost.
            isRefreshRequested.set(false)
            refreshRemoteSettingsModel()
        }
    }

    /**
     * Three cases: no session yet installs a new one; a session whose canBeDisposed is true is
     * replaced; otherwise the current one is marked plannedToDispose and the host waits. If it is
     * already marked, nothing happens, so repeated refreshes add only one canBeDisposed
     * subscription.
     */
    private suspend fun refreshRemoteSettingsModel() {
        val stringKey = 134554343145303L
        val settingsSession = model.remoteSettingsSessions[key]
        if (settingsSession == null) {
            // No session is installed yet
            LOG.trace(decodeString(1607704620 - 13562, -1607704620 - -8739, stringKey.toInt()))
            model.remoteSettingsSessions[key] = createNewSession()
        } else {
            // The existing session reports it can go, so a new session replaces it in the map.
            if (settingsSession.canBeDisposed.value) {
                LOG.trace(decodeString(1607704620 - 13559, -1607704620 - -17484, stringKey.toInt()))
                model.remoteSettingsSessions[key] = createNewSession()
            } else {
                if (!settingsSession.plannedToDispose.value) {
                    LOG.trace(decodeString(1607704620 - 13560, -1607704620 - -23387, stringKey.toInt()))
                    // Marking first makes later refreshes take the else branch below instead of
                    // subscribing again.
                    settingsSession.plannedToDispose.set(true)
                    // Each value of canBeDisposed while lifetime lives is logged; only true asks
                    // for a new refresh, which then takes the replace branch above.
                    settingsSession.canBeDisposed.advise(lifetime) {
                        val lambdaKey = 11964506431609L
                        LOG.trace(decodeString(-1272427560 - 22477, -1272427560 + -(-16126).toChar().code, lambdaKey.toInt()) + it)
                        if (it) {
                            LOG.trace(decodeString(-1272427560 - 22478, 1272427560 + (-23602).toChar().code, lambdaKey.toInt()))
                            requestRefresh()
                        }
                    }
                } else {
                    LOG.trace(decodeString(1607704620 - 13557, 1607704620 - 20042, stringKey.toInt()))
                }
            }
        }
    }


    /**
     * Runs on the EDT because it creates Swing components and subscribes to UI-driven signals.
     */
    internal suspend fun createNewSession(): RemoteSettingsSession = withContext(Dispatchers.EDT) {
        if (!session.isController) {
            // Only the controller gets the configurables
            return@withContext RemoteSettingsSession(emptyList(), emptyList())
        }
        // Supplies both the infos sent to the client and the lookup from configurable id to
        // Configurable used below.
        val storage = BackendConfigurablesStorage(project)
        // Now let's create a model
        val settingsSession = RemoteSettingsSession(storage.configurablesInfos, storage.groupInfos)
        // Holds every configurable whose model the client opened; only these are checked on apply,
        // and the set is emptied after apply or cancel.
        val probablyChangedConfigurables = mutableSetOf<UnnamedConfigurable>()
        val group = BackendRemoteSettingsHostCreateNewSessionGroupClosure(storage)
        val groups = listOf(group)
        // Returned as the Settings.KEY data by the provider registered below.
        val mySettings = BackendRemoteSettingsHostCreateNewSessionMySettingsClosure(settingsSession, this@BackendRemoteSettingsHost,
                                                                                       probablyChangedConfigurables, groups)
        val dataContextPanel = JPanel()
        // The provider lives only while lifetime is alive; the panel is passed as dataContextPanel
        // to each transferred configurable component.
        lifetime.bracketIfAlive({ DataManager.registerDataProvider(dataContextPanel) { dataId -> if (Settings.KEY.`is`(dataId)) mySettings else null } },
                                { DataManager.removeDataProvider(dataContextPanel) })

        // Changes are applied before disposeComponents, because apply works on the configurables'
        // UI that disposal releases.
        settingsSession.apply.advise(lifetime) {
            applyChangesIfNeed(probablyChangedConfigurables)
            probablyChangedConfigurables.clear()
            disposeComponents()
        }
        // Cancel drops pending changes without applying them, then releases the components.
        settingsSession.cancel.advise(lifetime) {
            probablyChangedConfigurables.clear()
            disposeComponents()
        }
        // Built only when the first content component is shown, where spotlightsManager.value is
        // read.
        val spotlightsManager = lazy {
            BackendSpotlightsManager(project, listOf(group), settingsSession, lifetime, lifetime.coroutineScope)
        }
        // The handler runs for each configurable model the client adds, with a lifetime that ends
        // when that entry goes; an unknown id shows an error instead of content.
        settingsSession.configurablesModels.view(lifetime) { configurableModelLifetime, configurableId, configurableModel ->
            val configurable = storage.getConfigurable(configurableId)
            if (configurable == null) {
                showConfigurableNotFoundError(configurableId, configurableModel, configurableModelLifetime)
            } else {
                // Added before wiring, so a page opened but never touched is still checked with
                // isModified on apply.
                probablyChangedConfigurables.add(configurable)
                initConfigurableModel(configurableModel, configurable, configurableModelLifetime, spotlightsManager, dataContextPanel)
            }
        }
        LOG.trace(CreateNewSessionStrings.decode(-2070774930 - 4507, -2070774930 - 22904, 34224370195946L.toInt()))
        settingsSession
    }

    /**
     * Builds the component eagerly and runs every call on the configurable under the local client
     * id; all handlers end with configurableModelLifetime.
     */
    private fun initConfigurableModel(configurableModel: ConfigurableModel,
                                      configurable: Configurable,
                                      configurableModelLifetime: Lifetime,
                                      spotlightsManager: Lazy<BackendSpotlightsManager>,
                                      dataContextPanel: JComponent) {
        val component = ClientId.withExplicitClientId(ClientId.localId) {
            getComponent(configurable, true)
        }
        configurableModel.apply.advise(configurableModelLifetime) {
            try {
                ClientId.withExplicitClientId(ClientId.localId) {
                    configurable.apply()
                }
            } catch (e: ConfigurationException) {
                LOG.warn(e)
                showOnApplyExceptionMessage(e, configurable)
            }
        }
        configurableModel.reset.advise(configurableModelLifetime) {
            ClientId.withExplicitClientId(ClientId.localId) {
                configurable.reset()
            }
        }
        // A request signal: the answer goes back through the isModified property instead of a
        // return value.
        configurableModel.checkIsModified.advise(configurableModelLifetime) {
            val modified = ClientId.withExplicitClientId(ClientId.localId) {
                configurable.isModified
            }
            configurableModel.isModified.set(modified)
        }

        // Each non-null content model gets its own transfer component, whose lifetime ends when
        // the content model changes or the page goes.
        configurableModel.contentComponent.viewNotNull(configurableModelLifetime) { componentLifetime, contentComponentModel ->
            createComponent(contentComponentModel, configurable, component, componentLifetime, spotlightsManager.value, dataContextPanel)
        }
        // The top component is wired only when asTopComponentProvider returns non-null.
        configurable.asTopComponentProvider()?.let { topComponent ->
            configurableModel.topComponentModel.viewNotNull(configurableModelLifetime) { componentLifetime, topComponentModel ->
                createComponent(topComponentModel, topComponent, componentLifetime)
            }
        }
    }

    /**
     * Logs the message as an error and puts a label with it into each content model the client
     * sets; null values in the property are skipped by the safe calls.
     */
    private fun showConfigurableNotFoundError(configurableId: String,
                                              configurableModel: ConfigurableModel,
                                              lifetime: Lifetime) {
        val stringKey = 90101220788974L
        val errorMessage = SplitBackendBundle.message(
            decodeString(1396812990 + (-20030).toChar().code, 1396812990 + (-21746).toChar().code, stringKey.toInt()), configurableId)
        LOG.error(errorMessage)
        configurableModel.contentComponent.advise(lifetime) { contentComponentModel ->
            contentComponentModel?.content?.set(
                BeControlConfigurableComponentContent(errorMessage.label())
            )
        }

    }

    /**
     * Without a component the client receives empty content; otherwise the component gets a
     * spotlight painter, is wrapped for transfer with the shared data-context panel, and a JDialog
     * holding it is marked with SETTINGS_HOST_WINDOW_KEY.
     */
    private fun createComponent(contentHost: ConfigurableComponent,
                                configurable: Configurable,
                                configurableComponent: JComponent?,
                                lifetime: Lifetime,
                                spotlightsManager: BackendSpotlightsManager,
                                dataContextPanel: JComponent) {
        if (configurableComponent == null) {
            contentHost.content.set(EmptyConfigurableComponentContent())
        } else {
            spotlightsManager.installSpotlightPainter(configurableComponent, configurable, lifetime)
            val transferComponent = createDirectTransferComponent(lifetime, session, configurableComponent, dataContextPanel = dataContextPanel)
            (SwingUtilities.getWindowAncestor(configurableComponent) as? JDialog)?.rootPane?.putClientProperty(SETTINGS_HOST_WINDOW_KEY, true)
            contentHost.content.set(BeControlConfigurableComponentContent(transferComponent))
        }
    }

    /**
     * The controller model is published before getCenterComponent is called, so the closure built
     * over it already refers to the model set on contentHost.
     */
    private fun createComponent(contentHost: TopComponentModel,
                                topComponentProvider: Configurable.TopComponentProvider,
                                lifetime: Lifetime) {
        val model = TopComponentControllerModel()
        contentHost.topComponentControllerModel.set(model)
        val componentController = BackendRemoteSettingsHostCreateComponentComponentControllerClosure(model, lifetime, this)
        val component = topComponentProvider.getCenterComponent(componentController)
        val transferComponent = createDirectTransferComponent(lifetime, session, component)
        contentHost.topComponent.set(transferComponent)
    }

    /**
     * Two passes: isModified on every opened configurable, then apply only on those that report
     * changes, timed separately. Failures are counted per pass, except ConfigurationException from
     * apply, which shows a dialog and is not counted.
     */
    private fun applyChangesIfNeed(probablyChangedConfigurables: Set<UnnamedConfigurable>) {
        val stringKey = 73304506174044L
        val t0 = readTimestamp(stringKey)
        var isModifiedErrorCount = 0
        var applyErrorCount = 0
        val configurablesToApply = mutableListOf<UnnamedConfigurable>()
        // Catching Throwable keeps one failing configurable from stopping the check of the others.
        probablyChangedConfigurables.forEach { configurable: UnnamedConfigurable ->
            try {
                val needToApply = ClientId.withExplicitClientId(ClientId.localId) {
                    configurable.isModified
                }
                if (needToApply) {
                    configurablesToApply.add(configurable)
                }
            } catch (e: Throwable) {
                isModifiedErrorCount++
                LOG.error(e)
            }
        }

        // t1 - t0 times the isModified pass, t2 - t1 the apply pass.
        val t1 = readTimestamp(stringKey)

        configurablesToApply.forEach { configurable: UnnamedConfigurable ->
            try {
                ClientId.withExplicitClientId(ClientId.localId) {
                    configurable.apply()
                }
            } catch(e: ConfigurationException) {
                LOG.warn(e)
                showOnApplyExceptionMessage(e, configurable)
            } catch (e: Throwable) {
                applyErrorCount++
                LOG.error(e)
            }
        }
        val t2 = readTimestamp(stringKey)
        val message = decodeString(-1995671820 - -(-22724).toChar().code, 1995671820 - (-28410).toChar().code, stringKey.toInt()) + (t1 - t0) +
                decodeString(-1995671820 - -(-22723).toChar().code, -1995671820 - -(-17676).toChar().code, stringKey.toInt()) + (t2 - t1) +
                decodeString(-1995671820 - -(-22718).toChar().code, 1995671820 - (-14666).toChar().code, stringKey.toInt()) + probablyChangedConfigurables.size +
                decodeString(-1995671820 - -(-22717).toChar().code, 1995671820 - (-29403).toChar().code, stringKey.toInt()) + configurablesToApply.size +
                decodeString(-1995671820 - -(-22720).toChar().code, 1995671820 - (-20860).toChar().code, stringKey.toInt()) + isModifiedErrorCount +
                decodeString(-1995671820 - -(-22719).toChar().code, 1995671820 - (-2398).toChar().code, stringKey.toInt()) + applyErrorCount
        // Exceeding either bound, 100 for the check pass or 1000 for the apply pass, raises the
        // log to warning; for example t0 = 0, t1 = 150 and t2 = 400 warns because 150 > 100.
        if (t1 - t0 > 100 || t2 - t1 > 1000) {
            LOG.warn(decodeString(-1995671820 - -(-22730).toChar().code, 1995671820 - (-13869).toChar().code, stringKey.toInt()) + message)
        } else {
            LOG.trace(message)
        }
    }

    /**
     * The dialog shows a header line, naming the page when the configurable is a Configurable,
     * followed by the exception's HTML message and titled with the exception's title.
     */
    private fun showOnApplyExceptionMessage(e: ConfigurationException, configurable: UnnamedConfigurable) {
        val stringKey = 73396111068089L
        val messageText = HtmlBuilder()
        val configurableProject: Project? = if (configurable is Configurable) {
            messageText.append(SplitBackendBundle.message(
                decodeString(-585096480 - -(-17170).toChar().code, 585096480 - (-14258).toChar().code, stringKey.toInt()),
                configurable.displayName)).br()
            SettingsTreeView.prepareProject(null, configurable)
        } else {
            messageText.append(SplitBackendBundle.message(
                decodeString(-585096480 - -(-17172).toChar().code, 585096480 - 27693, stringKey.toInt()))).br()
            null
        }
        messageText.append(e.messageHtml)
        // Falls back to the first project session's project when the configurable gives none; the
        // result may still be null.
        val dialogProject = (configurableProject ?: session.projectSessions.firstOrNull()?.project)
        Messages.showMessageDialog(dialogProject, messageText.wrapWith(HtmlChunk.html()).toString(), e.title, Messages.getErrorIcon())
    }

    companion object {
        /**
         * Seven masks, because unpackSegments picks them with j % 7.
         */
        private val SEGMENT_MASKS = intArrayOf(70, 45, 89, 92, 60, 73, 95)
        /**
         * 256 entries, indexed by the low byte of an entry's first character in decodeEntry.
         */
        private val SUBSTITUTION = intArrayOf(
            207, 154, 93, 94, 129, 234, 221, 101, 229, 71, 248, 174, 78, 57, 68, 31,
            19, 126, 185, 181, 222, 26, 10, 218, 135, 243, 225, 169, 6, 224, 36, 227,
            45, 142, 182, 231, 38, 186, 178, 111, 121, 196, 148, 16, 203, 0, 56, 150,
            141, 1, 232, 70, 166, 92, 103, 171, 204, 63, 83, 241, 193, 233, 90, 245,
            140, 113, 246, 61, 156, 211, 159, 117, 199, 108, 15, 99, 172, 46, 180, 132,
            67, 74, 47, 162, 30, 42, 187, 14, 134, 155, 96, 208, 88, 226, 102, 123,
            242, 244, 205, 69, 143, 131, 3, 122, 165, 176, 62, 105, 195, 127, 27, 4,
            188, 136, 249, 160, 119, 137, 100, 210, 75, 114, 220, 138, 239, 86, 179, 33,
            184, 53, 32, 52, 145, 112, 118, 25, 76, 144, 214, 24, 40, 215, 177, 125,
            116, 223, 54, 167, 219, 97, 190, 238, 133, 35, 252, 106, 217, 49, 41, 173,
            79, 212, 43, 198, 21, 189, 87, 84, 55, 107, 128, 158, 115, 8, 201, 37,
            39, 228, 164, 152, 72, 51, 254, 206, 253, 58, 230, 139, 23, 157, 216, 110,
            147, 153, 109, 34, 183, 18, 247, 255, 194, 2, 170, 82, 237, 250, 13, 104,
            89, 17, 149, 73, 91, 11, 5, 240, 191, 28, 65, 209, 29, 235, 7, 60,
            120, 202, 50, 213, 130, 64, 85, 95, 161, 163, 168, 9, 124, 81, 12, 192,
            80, 22, 146, 20, 175, 66, 200, 151, 59, 77, 236, 48, 251, 197, 44, 98
        )

        // Encoded string table, filled from two packed parts
        private val encodedStrings: Array<String?> = arrayOfNulls<String>(30).also { strings ->
            val count = unpackSegments("", 8, 19, SEGMENT_MASKS, strings, 0)
            // The second part is written after the slots the first part filled, starting at the
            // count it returned.
            unpackSegments("", 11, 29, SEGMENT_MASKS, strings, count)
        }
        /**
         * Same size as encodedStrings; each slot caches the decoded form of the entry with the
         * same index.
         */
        private val decodedStrings = arrayOfNulls<String>(30)

        /**
         * Decoded once, when the companion object is initialized.
         */
        val SETTINGS_HOST_WINDOW_KEY: Key<Boolean> = Key.create(decodeString(685102890 + 4983, 685102890 - 16142, 67178268589788L.toInt()))
        internal val LOG = logger<BackendRemoteSettingsHost>()

        /**
         * Uses this table's index mask 0x1466; CreateNewSessionStrings uses its own mask for its
         * table.
         */
        private fun decodeString(index: Int, seed: Int, key: Int): String =
            decodeEntry(encodedStrings, decodedStrings, SUBSTITUTION, 0x1466, index, seed, key)

        // Invokes the time source resolved at runtime through reflection
        private fun readTimestamp(seed: Long): Long {
            // The method is invoked with null as receiver, so it is static, and its result is cast
            // to Long.
            val arguments = ReflectionHelper.noArgs()
            val method = ReflectionHelper.method(853340051010913845L, seed)
            return try {
                method.invoke(null, *arguments) as Long
            } catch (e: InvocationTargetException) {
                // Unwraps the reflection wrapper so callers see the exception the invoked method
                // itself threw.
                throw e.targetException
            }
        }
    }
}

// Encoded strings used while creating a new session; loaded on first use
private object CreateNewSessionStrings {
    private val SEGMENT_MASKS = intArrayOf(98, 106, 70, 31, 89, 125, 124)
    private val SUBSTITUTION = intArrayOf(
        166, 211, 163, 86, 45, 77, 172, 219, 70, 107, 216, 217, 38, 125, 128, 18,
        192, 96, 61, 198, 250, 68, 149, 202, 207, 242, 215, 136, 46, 20, 14, 82,
        4, 64, 49, 175, 72, 224, 92, 176, 10, 191, 195, 225, 100, 185, 162, 11,
        3, 174, 90, 146, 93, 148, 138, 80, 238, 54, 101, 186, 95, 254, 181, 31,
        203, 47, 115, 188, 63, 117, 120, 196, 103, 239, 113, 13, 48, 243, 168, 44,
        33, 36, 234, 178, 21, 83, 255, 177, 126, 76, 42, 27, 0, 69, 142, 97,
        230, 253, 57, 55, 112, 16, 165, 153, 205, 189, 116, 109, 60, 233, 248, 193,
        244, 208, 131, 137, 140, 1, 35, 204, 23, 81, 56, 105, 7, 154, 164, 220,
        133, 170, 22, 66, 147, 58, 169, 184, 37, 84, 114, 12, 51, 108, 127, 173,
        74, 235, 89, 251, 209, 19, 8, 65, 40, 144, 229, 143, 183, 87, 98, 29,
        182, 94, 157, 24, 106, 231, 158, 15, 210, 118, 79, 43, 194, 59, 85, 161,
        6, 25, 214, 111, 39, 62, 30, 32, 213, 71, 121, 5, 124, 197, 75, 129,
        9, 247, 26, 160, 249, 50, 145, 141, 241, 132, 119, 167, 88, 227, 52, 134,
        78, 212, 222, 91, 179, 199, 34, 221, 232, 102, 190, 252, 41, 236, 237, 218,
        2, 155, 110, 187, 130, 171, 73, 228, 139, 135, 240, 156, 17, 99, 180, 151,
        159, 152, 226, 200, 53, 206, 150, 104, 28, 245, 122, 123, 223, 67, 246, 201
    )
    /**
     * Two slots, both filled from one packed part.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(2).also { strings ->
        unpackSegments("", 29, 49, SEGMENT_MASKS, strings, 0)
    }
    private val decodedStrings = arrayOfNulls<String>(2)

    /**
     * Same decoding as the companion's decodeString, over this object's own tables and index mask.
     */
    fun decode(index: Int, seed: Int, key: Int): String =
        decodeEntry(encodedStrings, decodedStrings, SUBSTITUTION, 0xfffff439.toInt(), index, seed, key)
}

// Splits packed data into length-prefixed segments and unmasks each of them; returns the next free slot
private fun unpackSegments(data: String, firstLength: Int, key: Int, masks: IntArray, target: Array<String?>, start: Int): Int {
    // Slots are written from start onward; the returned count is the first slot left free.
    var count = start
    var segmentLength = firstLength
    // Starts at -1 because the loop increments before reading; after the first segment, that
    // increment skips the length character.
    var position = -1
    while (true) {
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        for (j in chars.indices) {
            // The mask index restarts at each segment, so the first character of every segment
            // uses masks[0].
            chars[j] = (chars[j].code xor (key xor masks[j % 7])).toChar()
        }
        // intern makes equal decoded strings share one instance.
        target[count++] = String(chars).intern()
        position += segmentLength
        if (position >= data.length) {
            return count
        }
        // The character that follows a segment holds the next segment's length as its code.
        segmentLength = data[position].code
    }
}

// Decodes one table entry with a rolling key and caches the result
private fun decodeEntry(encoded: Array<String?>, cache: Array<String?>, substitution: IntArray, indexMask: Int,
                        index: Int, seed: Int, key: Int): String {
    // The slot comes from the low 16 bits of the three values xored; for example index 0x12, key
    // 0x10 and mask 0 give slot 0x02.
    val slot = (index xor key xor indexMask) and 0xffff
    // A slot is decoded once; later calls return the cached string.
    cache[slot]?.let { return it }
    val chars = encoded[slot]!!.toCharArray()
    // Looked up before the loop, so it uses the first character still in encoded form.
    val shift = substitution[chars[0].code and 0xff]
    val mixed = seed xor key
    // Both keys wrap into 0..255; for example mixed 0x1234 with shift 0x40 gives even key 0x34 -
    // 0x40 = -12, so 244, and odd key 0x12 - 0x40 = -46, so 210.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
        evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
        oddKey += 256
    }
    // Even and odd positions use separate rolling keys, so each half of the string is decoded
    // independently.
    for (j in chars.indices) {
        if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // The new key rotates the 8-bit key right by 3 and xors it with the character just
            // decoded, so each key depends on earlier output.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
    }
    val decoded = String(chars).intern()
    // Stored under the same slot that the lookup above reads.
    cache[slot] = decoded
    return decoded
}
