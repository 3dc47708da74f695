package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.thinclient.unattendedHost.UnattendedHostSession

/** The users of a project's shared session as this process sees them: who is there, who follows whom, whom I follow. */
abstract class UserManager(val project: Project) : LifetimedService() {
  /**
   * Keyed by user id, so registering the same id again replaces the entry.
   */
  private val myConnectableUsers = ViewableMap<RdUserId, ConnectableUser>()
  protected val followersList = ViewableList<RdUserModel>()
  protected val leadProperty = Property<RdUserModel?>(null)
  protected val sessionEnabledProperty = Property(false)
  private val meProperty = Property<RdUserModel?>(null)

  /** The users of the session, each while registered. */
  val connectableUsers: IViewableMap<RdUserId, ConnectableUser> get() = myConnectableUsers

  /** The users that follow me. */
  val followers: IViewableList<RdUserModel> get() = followersList

  /** The user I follow. */
  val lead: IPropertyView<RdUserModel?> get() = leadProperty

  /** The user I followed last, kept when I stop following. */
  var recentLead: Property<RdUserModel?> = Property(null)
    /**
     * Only subclasses may swap the property. Anyone may still set its value.
     */
    protected set

  /** My own user, once registered. */
  val me: IPropertyView<RdUserModel?> get() = meProperty

  val sessionEnabled: IPropertyView<Boolean> get() = sessionEnabledProperty

  /** Whether session actions (follow, jump, kick) are offered in this process. */
  open val cwmActionsAllowed: Boolean get() = true

  /** Adds [user] to the session for as long as [lifetime] lives. */
  fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    // Each user counts as connected from registration on.
    myConnectableUsers[user.userId] = ConnectableUser(user, Property(true))
    // Me is set only for the user whose id matches the client of the calling context.
    if (user.userId.clientIdValue == ClientId.current.value) meProperty.value = user
    lifetime.onTermination {
      myConnectableUsers.remove(user.userId)
      // Cleared only if me is still this user, so that a later registration is kept.
      if (meProperty.value == user) meProperty.value = null
    }
  }

  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(user: RdUserModel)
  abstract fun stopFollowing()
  abstract fun requestFollowing(user: RdUserModel, force: Boolean)
  abstract fun requestStopFollowing(user: RdUserModel)
  abstract fun getUserById(id: RdUserId): RdUserModel?
  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  /** What I can do with [user]: follow or stop following, and jump to the user. */
  open fun createUserActions(user: RdUserModel): List<AnAction> {
    // Offers nothing for myself or where session actions are not allowed.
    if (!cwmActionsAllowed || user == me.value) return emptyList()
    val follow = if (lead.value == user) action("Stop Following") { stopFollowing() } else action("Follow") { startFollowing(user) }
    return listOf(follow, action("Jump To") { jumpTo(user) })
  }

  /** Asks the host of [session] to remove [user] from it. */
  fun createKickAction(session: UnattendedHostSession, user: RdUserModel): AnAction = action("Kick") { session.kickUser.fire(user.userId) }

  private fun action(text: String, perform: () -> Unit): AnAction = object : AnAction() {
    init {
      templatePresentation.text = text
    }

    // Ignores the event and just runs [perform].
    override fun actionPerformed(e: AnActionEvent) = perform()
  }

  companion object {
    /**
     * One instance per project.
     */
    fun getInstance(project: Project): UserManager = project.service()
  }
}

/** Whether this user is the host of the session. */
fun RdUserModel.isHost(): Boolean = userId.clientIdValue == ClientId.localId.value
