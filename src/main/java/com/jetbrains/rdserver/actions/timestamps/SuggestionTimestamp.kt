/*
 * Exposes a port forwarding suggestion to backend actions, keyed by its UUID. The id goes into the
 * model for the base class, and the suggestion itself is fetched from a shared sessions map on
 * each read.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.jetbrains.codeWithMe.model.SuggestionTimestampModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.actions.ActionTimestampKey
import com.jetbrains.rdserver.portForwarding.utils.PortForwardingSessionUtils
import java.util.UUID

public class SuggestionTimestamp(private val suggestionId: UUID) : ActionTimestamp<SuggestionTimestampModel>(
  NAME, SuggestionTimestampModel(suggestionId)
) {
  public companion object {
    public val NAME: ActionTimestampKey<SuggestionTimestamp, SuggestionTimestampModel> =
      ActionTimestampKey(PortForwardingDataKeys.SUGGESTION.name)
  }

  override val data: Suggestion?
    get() = PortForwardingSessionUtils.sessionsMap[suggestionId]
}
