/*
 * Connects this frontend's user manager to a shared reactive UserModel. bindWithModel subscribes
 * to the model's collections and signals and mirrors them into the base class state: connected
 * flags, registered users, followers and the current lead. Local following requests fire model
 * signals inside UserRequestFollowingCookie.using, so this process's own handlers ignore them.
 * Requests from elsewhere prompt the user or stop following. bindWithModel must run before any
 * override that reads model, and the log and error texts come from a companion cache filled by
 * decodeString.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

class ThinClientUserManager(project: Project) : UserManager(project) {

  /**
   * Assigned only in bindWithModel; every override below reads it, so calling one earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var model: UserModel

  /**
   * Actions are allowed only when this frontend process is not the controller.
   */
  override val cwmActionsAllowed: Boolean
    get() = !FrontendProcessInfo.isController()

  internal fun bindWithModel(model: UserModel) {
    this.model = model
    // For each connectable user, for as long as it exists, its connected flag follows the model's
    // per-user property; users with no userProperties entry are skipped and keep their current
    // flag.
    connectableUsers.view(serviceLifetime) { connectableUserLt, _, connectableUser ->
      val properties = this.model.userProperties[connectableUser.user.userId] ?: return@view
      properties.connected.flowInto(connectableUserLt, connectableUser.connected)
    }

    // Each model user is registered for the lifetime of its entry, with a sanitized name, so
    // removing the entry from the model ends the registration.
    this.model.users.view(serviceLifetime) { lt, _, rdUser ->
      registerUser(lt, rdUser.sanitizeUser())
    }

    this.model.followers.view(serviceLifetime) { lt, _, userId ->
      val salt = 65302613312109L.toInt()
      // A follower id with no matching user counts as a broken model state and throws.
      val user = this.model.users[userId]
                 ?: throw IllegalStateException(decodeString(1930530030 + 6063, 1930530030 + 23883, salt) + userId +
                                                decodeString(1930530030 + 6036, 1930530030 + 419, salt))
      if (logger.isDebugEnabled) {
        logger.debug(decodeString(1930530030 + 6037, 1930530030 + 24949, salt) + user.userId.clientIdValue +
                     decodeString(1930530030 + 6034, 1930530030 + 16451, salt) + user.name)
      }
      // addUnique ties the entry to lt, so the follower leaves followersList when its id leaves
      // the model's followers.
      followersList.addUnique(lt, user)
    }

    // follow holds the id currently being followed, and null means not following.
    this.model.follow.advise(serviceLifetime) { userId: RdUserId? ->
      val salt = 114064750712115L.toInt()
      if (userId == null) {
        if (logger.isDebugEnabled) {
          logger.debug(decodeString(-990758130 + 47313, -990758130 + 37993, salt))
        }
      } else {
        if (logger.isDebugEnabled) {
          logger.debug(decodeString(-990758130 + 47306, -990758130 + 40683, salt) + userId)
        }
      }
      // The lead becomes the matching user, or null when the id is null or not found in users.
      leadProperty.value = userId?.let { this.model.users[it] }
    }

    this.model.followingRequest.advise(serviceLifetime) { request ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      val salt = 76976010893018L.toInt()
      val followingUser = this.model.users[request.userId]
                          ?: error(decodeString(1607049270 - 12291, 1607049270 - 29395, salt) + request.userId +
                                   decodeString(1607049270 - 12292, -1607049270 + 33796, salt))
      if (logger.isDebugEnabled)
        logger.debug(decodeString(1607049270 - 12281, -1607049270 + 33702, salt) + followingUser.userId.clientIdValue +
                     decodeString(1607049270 - 12282, 1607049270 - 33651, salt) + followingUser.name)
      // Following starts only from the callback passed to the notification, and request.force is
      // passed through unchanged.
      UserNotifications.askForFollowOtherUser(project, followingUser, request.force) {
        startFollowing(followingUser)
      }
    }

    this.model.stopFollowingRequest.advise(serviceLifetime) { userId: RdUserId ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      // A stop request must name the local user; any other id makes check throw
      // IllegalStateException.
      check(me.value?.userId == userId)
      // When nothing is being followed there is nothing to stop, and no notification is shown.
      if (lead.value == null) return@advise

      if (logger.isDebugEnabled) logger.debug(decodeString(321645780 - 35793, -321645780 + 43351, 58295912695776L.toInt()))
      stopFollowing()
      GuestNotifications.showFollowingStoppedNotification(project)
    }

    this.model.followingRetarget.advise(serviceLifetime) { retarget ->
      UserNotifications.showFollowingRetargetNotification(project, retarget.fromUser, retarget.toUser)
    }

    // The session is marked enabled later on the application thread, after all the subscriptions
    // above are in place.
    application.invokeLater {
      sessionEnabledProperty.set(true)
    }
  }

  /**
   * Builds a new model rather than changing the one received, removing every match of
   * notAllowedNameCharactersRegex from the name.
   */
  private fun RdUserModel.sanitizeUser(): RdUserModel {
    return RdUserModel(
        userId,
        name.replace(RdConstants.notAllowedNameCharactersRegex, ""),
        colorBucket,
    )
  }

  override fun jumpTo(user: RdUserModel) {
    if (logger.isDebugEnabled)
      logger.debug(decodeString(-1589485890 - 1882, -1589485890 - 11501, 115923872788894L.toInt()) + user.userId)
    // Only the id is sent; the receiving side resolves the user.
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(user: RdUserModel) {
    // The id is found by value equality over all entries; if no entry or more than one entry
    // matches, userId is null, and writing null to follow ends following instead.
    val userId = this.model.users.entries.singleOrNull { it.value == user }?.key
    this.model.follow.value = userId
    // Unlike stopFollowing, the snapshot here is taken after follow has been written.
    recentLead = Property(lead.value)
  }

  override fun stopFollowing() {
    // The lead is captured before follow is cleared, so recentLead keeps the user who was being
    // followed.
    val previousLead = Property(lead.value)
    this.model.follow.value = null
    recentLead = previousLead
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    // The cookie marks this firing as local, so this process's followingRequest handler returns
    // early.
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  override fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  override fun getUserById(id: RdUserId): RdUserModel? {
    return model.users[id]
  }

  override fun getUserProperties(user: RdUserModel): RdUserProperties? = model.userProperties[user.userId]

  override fun createUserActions(user: RdUserModel): List<AnAction> {
    // Each link in the chain is nullable; any missing link gives null, and then only the base
    // actions are returned.
    val session = ThinClientUnattendedHostControlHost.getInstance().session.value?.model?.session?.value
    if (session == null || user.isHost()) return super.createUserActions(user)
    // For a non-host user in an active session, a separator and a kick action are added after the
    // base actions.
    return super.createUserActions(user) + listOf(Separator(), createKickAction(session, user))
  }

  companion object {
    /**
     * Cycled by position, as k % 7, when unpacking stored strings.
     */
    private val ROTATING_KEYS = intArrayOf(119, 77, 38, 23, 6, 51, 51)

    /**
     * Indexed by the low byte of a stored string's first character to get the shift used by
     * decodeString; entries lie in 0..255.
     */
    private val SHIFT_KEYS = intArrayOf(
      82, 46, 247, 71, 97, 116, 130, 63, 246, 232, 239, 38, 68, 253, 81, 69,
      88, 191, 209, 93, 62, 30, 220, 202, 222, 39, 6, 237, 22, 78, 25, 248,
      131, 27, 28, 138, 231, 23, 41, 117, 172, 155, 219, 80, 198, 144, 16, 166,
      244, 175, 151, 139, 240, 233, 137, 171, 158, 125, 157, 51, 118, 98, 54, 211,
      142, 5, 188, 79, 4, 65, 189, 208, 94, 37, 43, 218, 149, 106, 200, 89,
      145, 179, 168, 217, 132, 249, 213, 61, 52, 13, 77, 33, 133, 243, 146, 167,
      67, 64, 176, 44, 140, 214, 91, 206, 129, 96, 186, 199, 48, 101, 126, 252,
      161, 11, 242, 109, 154, 103, 45, 159, 180, 31, 163, 143, 32, 229, 120, 9,
      53, 162, 72, 221, 181, 165, 185, 147, 108, 57, 215, 87, 107, 196, 29, 195,
      124, 174, 205, 178, 40, 10, 70, 12, 173, 15, 75, 3, 121, 90, 42, 225,
      35, 112, 160, 36, 250, 177, 204, 234, 1, 135, 197, 60, 92, 141, 26, 238,
      0, 55, 34, 216, 123, 236, 187, 66, 194, 59, 100, 251, 230, 18, 152, 212,
      110, 7, 113, 21, 223, 47, 164, 227, 83, 134, 235, 20, 76, 56, 104, 184,
      170, 114, 254, 2, 73, 190, 241, 74, 17, 156, 111, 127, 245, 148, 84, 169,
      50, 99, 153, 14, 224, 19, 183, 122, 192, 210, 228, 136, 102, 119, 207, 150,
      58, 193, 128, 115, 226, 85, 95, 105, 8, 203, 86, 201, 24, 255, 182, 49,
    )

    /**
     * 31 slots, filled in order by two unpackStrings calls; the second call starts at the count
     * returned by the first.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(31).also { strings ->
      val count = unpackStrings("", 7, 118, strings, 0)
      unpackStrings("", 8, 62, strings, count)
    }

    /**
     * Parallel cache to encodedStrings; a slot stays null until its string is decoded for the
     * first time.
     */
    private val decodedStrings = arrayOfNulls<String>(31)

    private val logger = logger<ThinClientUserManager>()

    // Each packed block holds length-prefixed chunks; the first chunk's length is given separately.
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      // Each character is XORed with key combined with the rotating key for its position, and the
      // return value is the next free slot index.
      var count = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        for (k in chars.indices) {
          chars[k] = (chars[k].code xor (key xor ROTATING_KEYS[k % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        position += length
        if (position >= packed.length) return count
        // After each chunk, the next character is read as the following chunk's length and then
        // skipped.
        length = packed[position].code
        position++
      }
    }

    // Decodes a stored string on first use and caches the result.
    private fun decodeString(slotKey: Int, charKey: Int, salt: Int): String {
      // Masking to 16 bits keeps the index non-negative, but the result must still fall within
      // 0..30.
      val slot = (slotKey xor salt xor 0x66ff) and 0xffff
      decodedStrings[slot]?.let { return it }
      // The !! relies on unpackStrings having filled this slot.
      val chars = encodedStrings[slot]!!.toCharArray()
      val shift = SHIFT_KEYS[chars[0].code and 0xff]
      val mixed = charKey xor salt
      // Separate running keys for even and odd positions start from the low byte and the second
      // byte of charKey xor salt, each lowered by shift and wrapped into 0..255; for example, a
      // byte of 10 with shift 30 gives 10 - 30 + 256 = 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (k in chars.indices) {
        if (k % 2 == 0) {
          chars[k] = (chars[k].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and mixed with the character just decoded,
          // so each character depends on the earlier characters of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
        } else {
          chars[k] = (chars[k].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Because of the cache, later calls for the same slot return the first result whatever
      // charKey and salt they pass.
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
