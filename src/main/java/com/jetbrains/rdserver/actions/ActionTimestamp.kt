package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionTimestampModel

/** The name a kind of action-context timestamp is known by, after the data key it gives the value of. */
class ActionTimestampKey<TS : ActionTimestamp<M>, M : ActionTimestampModel>(val name: String)

/** A value of the client's action context, sent as [model], turned back into the [data] it stands for. */
abstract class ActionTimestamp<T : ActionTimestampModel>(val key: ActionTimestampKey<*, T>, val model: T) {
  /**
   * Put into the data context under key.name and computed only when an action reads it.
   */
  abstract val data: Any?
}
