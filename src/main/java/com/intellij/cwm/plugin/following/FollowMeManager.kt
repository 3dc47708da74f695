package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.ConnectableUser
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rdserver.BackendUserSettings

abstract class FollowMeManager(private val lifetime: Lifetime) {
  private var nextId = 0

  private val myUsers: ViewableMap<ClientId, RdUserModel> = ViewableMap()
  private val myUserProperties: ViewableMap<RdUserId, RdUserProperties> = ViewableMap()
  private val myFollowers: ViewableMap<ClientId, ClientId> = ViewableMap()
  private val myConnectableUsers: ViewableMap<ClientId, ConnectableUser> = ViewableMap()

  init {
    myUsers.flowInto(lifetime, myConnectableUsers) { rdUser -> ConnectableUser(rdUser, Property(true)) }
  }

  val telephonyUsersCounter = OptProperty(0)

  val users: IViewableMap<ClientId, RdUserModel>
    get() = myUsers

  val connectableUsers: IViewableMap<ClientId, ConnectableUser>
    get() = myConnectableUsers

  val connectedUsers: Map<ClientId, ConnectableUser>
    get() = myConnectableUsers.toMap().filter { it.value.connected.value }

  val userProperties: IViewableMap<RdUserId, RdUserProperties>
    get() = myUserProperties

  val followers: IViewableMap<ClientId, ClientId>
    get() = myFollowers

  // Color buckets in use, kept unique among the registered users
  private val occupiedColorBuckets: MutableList<Int> = mutableListOf()

  protected abstract fun assertIsDispatchThread()

  /**
   * Register user, his [userName] and its [clientId].
   * User will be automatically removed after [lifetime] is completed
   */
  fun registerUser(lifetime: Lifetime, clientId: ClientId, userName: String) {
    assertIsDispatchThread()

    assert(!users.containsKey(clientId)) { "A user with specified id already registered: $clientId" }

    val colorBucket = CodeWithMeColors.calculateColorBucketForUser(userName, occupiedColorBuckets)
    occupiedColorBuckets.add(colorBucket)

    val rdUserId = RdUserId(clientId.value)
    val rdUserProperties = RdUserProperties()

    connectableUsers.view(lifetime) { connectableUserLifetime, event ->
      if (event.key.value == rdUserId.clientIdValue) event.value.connected.flowInto(connectableUserLifetime, rdUserProperties.connected)
    }

    myUserProperties[rdUserId] = rdUserProperties

    val user = RdUserModel(rdUserId, userName, colorBucket)
    myUsers[clientId] = user

    if (LOG.isDebugEnabled) {
      LOG.debug("User \"$userName\" registered with clientId=${clientId.value}")
    }

    lifetime.onTermination {
      assertIsDispatchThread()

      assert(users.containsKey(clientId)) { "User is not registered: ${clientId.value}" }

      if (LOG.isDebugEnabled) {
        LOG.debug("User \"$userName\" unregistered with clientId=${clientId.value}")
      }

      occupiedColorBuckets.remove(colorBucket)
      myUsers.remove(clientId)
      myUserProperties.remove(rdUserId)
      myFollowers.remove(clientId)

      // Remove all users that were following the removed user
      followers.toList().forEach {
        if (it.second == clientId) {
          myFollowers.remove(it.first)
        }
      }
    }
  }

  /**
   * @param clientId user whose user to get
   * @return user attached to the passed entity
   * @throws IllegalStateException throws exception when user hasn't been found
   */
  fun getUser(clientId: ClientId): RdUserModel {
    assertIsDispatchThread()
    return users[clientId] ?: error("Given ClientId is not registered: $clientId")
  }

  fun getUserProperties(rdUserId: RdUserId): RdUserProperties? {
    assertIsDispatchThread()
    return userProperties[rdUserId]
  }

  @Deprecated("Do not use. To be removed after ClientId -> RdUserId")
  fun getUserProperties(clientId: ClientId): RdUserProperties {
    assertIsDispatchThread()
    return userProperties[RdUserId(clientId.value)] ?: error("Given ClientId is not registered: $clientId")
  }

  /**
   * Register [who] as a follower of [whom]
   */
  fun registerFollower(who: ClientId, whom: ClientId) {
    assertIsDispatchThread()

    assert(who != whom) { "Can't register self as a follower: $who" }

    val whoUser = getUser(who)
    val whomUser = getUser(whom)

    LOG.info("Register `${whoUser.name}` $who as follower of `${whomUser.name}` $whom")
    val transitiveFollowId = followers[whom]
    myFollowers[who] = whom
    if (transitiveFollowId == null) return
    if (transitiveFollowId == who) { // cyclic following: [whom] stops following [who]
      myFollowers.remove(whom)
      return
    }
    myFollowers[who] = transitiveFollowId // Follow the user that [whom] follows instead

    // [whom] follows someone else, so [who] is retargeted to that user
    onFollowingRetargeted(transitiveFollowId, who, whomUser)
  }

  /**
   * Stop [who] from following anyone
   */
  fun unregisterFollower(who: ClientId) {
    assertIsDispatchThread()

    val whoUser = getUser(who)

    LOG.info("Unregister `${whoUser.name}` [$who] as follower of something")

    myFollowers.remove(who)
  }

  /**
   * @param whom user to check following
   * @return true if host are following the passed user
   */
  fun isHostFollowingClient(whom: ClientId): Boolean {
    return isFollowing(ClientId.localId, whom)
  }

  /**
   * @param who user to check following
   * @return true if the passed user (usually some client) are following the host
   */
  fun isClientFollowingHost(who: ClientId): Boolean {
    return isFollowing(who, ClientId.localId)
  }

  /**
   * @param who user to check following
   * @param whom user to check following
   * @return true if the passed [who] user are following the [whom] user
   */
  fun isFollowing(who: ClientId, whom: ClientId): Boolean {
    return followers[who] == whom
  }

  /**
   * @param user1 user to check following
   * @param user2 user to check following
   * @return true if the passed [user1] user are following the [user2] user or [user2] user are following the [user1] user
   */
  fun isFullSyncBetween(user1: ClientId, user2: ClientId): Boolean {
    return isFollowing(user1, user2) || isFollowing(user2, user1)
  }

  /**
   * @param client user to check following
   * @return true if the passed [client] user are following the host or host are following the [client] user
   */
  fun isFullSyncBetweenHostAndClient(client: ClientId): Boolean {
    return isFollowing(ClientId.localId, client) || isFollowing(client, ClientId.localId)
  }

  /**
   * @param whom user to get followers
   * @return list of followers for the [whom] user
   */
  fun getFollowers(whom: ClientId): List<ClientId> {
    return followers.entries.filter { it.value == whom }.map { it.key }.toList()
  }

  /**
   * @param whom user to get followers
   * @return list of followers without host for the [whom] user
   */
  fun getFollowersWithoutHost(whom: ClientId): List<ClientId> {
    return getFollowers(whom).filterNot { it == ClientId.localId }
  }

  /**
   * Called when [who] is retargeted to follow [transitiveFollowId], the user that [whomUser] follows
   */
  protected abstract fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel)

  protected fun initializeHostUser(lifetime: Lifetime) {
    registerUser(lifetime = lifetime, ClientId.localId, BackendUserSettings.hostUserName)
  }

  companion object {
    private val LOG = logger<FollowMeManager>()

    fun getInstance(project: Project): FollowMeManager = project.service<FollowMeManager>()
  }
}
