package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** A settings page of the backend, and its children. */
class ConfigurableInfo(
  val id: String,
  val displayName: String,
  val description: String? = null,
  val parentId: String? = null,
  val children: List<ConfigurableInfo>? = null,
  val weight: Int = 0,
  val projectId: String? = null,
  val className: String? = null,
  val isTopComponentProvider: Boolean = false,
  val groupId: String? = null,
)

data class ConfigurableGroupInfo(val id: String, val displayName: String)

/** What the backend shows for a page: its controls, or nothing. */
sealed class ConfigurableComponentContent

class BeControlConfigurableComponentContent(val beControl: BeControl) : ConfigurableComponentContent()

/**
 * Marks a page with nothing to show, which differs from content that is still unset.
 */
class EmptyConfigurableComponentContent : ConfigurableComponentContent()

class ConfigurableComponent {
  /**
   * Unlike a Property, an OptProperty holds no value until one is set.
   */
  val content = OptProperty<ConfigurableComponentContent>()
}

class TopComponentControllerModel {
  /**
   * Starts null, and both flags start false until set.
   */
  val topLeftComponent = Property<BeControl?>(null)
  val showProgress = Property(false)
  val showProject = Property(false)
}

class TopComponentModel {
  val topComponent = OptProperty<BeControl>()
  val topComponentControllerModel = OptProperty<TopComponentControllerModel>()
}

/** A settings page that the client shows: it asks for the content, the backend fills it and applies or resets it. */
class ConfigurableModel(val id: String) {
  val isModified = Property(false)
  val checkIsModified = Signal<Unit>()
  /**
   * apply and reset are signals: each firing is a request, and nothing is stored.
   */
  val apply = Signal<Unit>()
  val reset = Signal<Unit>()
  val contentComponent = Property<ConfigurableComponent?>(null)
  val topComponentModel = Property<TopComponentModel?>(null)
}

/** A Settings dialog of the client that shows backend pages. */
class RemoteSettingsSession(val configurables: List<ConfigurableInfo>, val groupInfos: List<ConfigurableGroupInfo> = emptyList()) {
  /**
   * A second model put under the same key replaces the first.
   */
  val configurablesModels = ViewableMap<String, ConfigurableModel>()
  val canBeDisposed = Property(false)
  val plannedToDispose = Property(false)
  val apply = Signal<Unit>()
  val cancel = Signal<Unit>()
}

/**
 * A data class, so sessions are found by value; projectId may be null.
 */
data class RemoteSettingsSessionKey(val projectId: RdProjectId?)

/** The settings sessions of a protocol, per project. */
class RemoteSettingsModel {
  val remoteSettingsSessions = ViewableMap<RemoteSettingsSessionKey, RemoteSettingsSession>()
}

/**
 * Created on first access, then shared by every later access on the same protocol.
 */
val IProtocol.remoteSettingsModel: RemoteSettingsModel get() = getOrCreateExtension(RemoteSettingsModel::class.java) { RemoteSettingsModel() }
