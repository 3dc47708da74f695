// Stand-in for the rd protocol's generated timestamp model of a port-forwarding suggestion.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.ActionTimestampModel
import java.util.UUID

data class SuggestionTimestampModel(val suggestionId: UUID) : ActionTimestampModel()
