package app.verify.util

import com.bratavia.berbixverify.datatypes.Screen
import com.bratavia.berbixverify.datatypes.ScreenAction

/**
 * Utils for handling operations on workflow screens.
 */
abstract class ScreenUtils {
    companion object {

        /**
         * Given a screen action and a list of screens, find
         * the screen view schema having the action's screen name,
         * or else the first one.
         */
        fun findScreen(screenAction: ScreenAction, screens:  List<Screen>?): Screen? {
            // When zero or several screens carry the action's screen name, the first screen is
            // returned. A null or empty list gives null.
            return screens?.filter {
                it.name?.equals(screenAction.screenName) == true
            }?.singleOrNull() ?: screens?.getOrNull(0)
        }

    }
}
