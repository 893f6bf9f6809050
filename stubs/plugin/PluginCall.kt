// Stand-in for the hybrid-app host's plug-in call (not served): the arguments the host passes to
// a plug-in action.
package plugin

class PluginCall(val arguments: Map<String, Any?>) {
    /** The argument under [key] when it is a [T], else null. */
    inline fun <reified T> argument(key: String): T? = arguments[key] as? T
}
