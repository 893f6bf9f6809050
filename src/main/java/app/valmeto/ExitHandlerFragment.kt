package app.valmeto

import androidx.fragment.app.Fragment

/** A fragment that decides what Back does while it is shown; by default it exits at once. */
abstract class ExitHandlerFragment : Fragment() {
    open fun onBack(onExit: () -> Unit) {
        onExit()
    }
}
