package com.bratavia.berbixverify.adapters

import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.ActionType
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.FetchAction
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Class used when translating between Bratavia action JSON String, and Bratavia Action data classes.
 *
 * Most of the logic in this class is for processing the Bratavia Action type into the correct data class (or Action base class).
 * All data classes inherit from Action; action types that are not recognised become an Action of type UNKNOWN.
 */
class BrataviaActionAdapter {
  /**
   * Null input yields UNKNOWN, not MALFORMED. Text is split on every colon, so "action:screen:a:b"
   * uses only "a" as the screen.
   */
  @BrataviaAction
  @FromJson
  fun fromJson(jsonString: String?): Action {
    return try {
      val splitAction = jsonString?.split(":") ?: return Action(ActionType.UNKNOWN)
      if (splitAction.size < 2)
        return Action(ActionType.MALFORMED)

      // The first part must be the literal "action" prefix, or the whole string counts as
      // malformed.
      if (ActionType.ACTION.actionType != splitAction[0])
        return Action(ActionType.MALFORMED)
      val actionType = splitAction[1]
      when (actionType) {
        ActionType.SCREEN.actionType -> {
          if (splitAction.size < 3)
            return Action(ActionType.MALFORMED)
          ScreenAction(splitAction[2])
        }
        ActionType.SUBMIT.actionType -> {
          Action(ActionType.SUBMIT)
        }
        ActionType.FETCH.actionType -> {
          // The fetch target is optional: "action:fetch" gives a FetchAction with a null target.
          val targetScreen = splitAction.getOrNull(2)
          FetchAction(targetScreen)
        }
        ActionType.CAPTURE.actionType -> {
          if (splitAction.size < 3)
            return Action(ActionType.MALFORMED)
          CaptureAction(splitAction[2])
        }
        ActionType.PICK_FILE.actionType -> {
          if (splitAction.size < 3)
            return Action(ActionType.MALFORMED)
          PickFileAction(splitAction[2])
        }
        ActionType.DISMISS.actionType -> {
          Action(ActionType.DISMISS)
        }
        ActionType.COMPLETE.actionType -> {
          Action(ActionType.COMPLETE)
        }
        ActionType.NONE.actionType -> {
          Action(ActionType.NONE)
        }
        else -> {
          Action(ActionType.UNKNOWN)
        }
      }
    } catch (exception: Exception) {
      // Any exception thrown while parsing is reported as MALFORMED instead of failing the
      // enclosing JSON read.
      return Action(ActionType.MALFORMED)
    }
  }

  @ToJson
  fun toJson(@BrataviaAction action: Action?): String? {
    return action?.toString()
  }
}
