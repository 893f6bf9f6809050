package session.http

import java.io.Serializable
import java.util.Locale

/**
 * What the host hands to BrataviaActivity in the "config" extra.
 *
 * @param customerUid the client token a session is created with
 * @param apiBaseUrl the API's base URL (default: the public API)
 * @param apiHost host that relative logo paths are resolved against
 * @param locale overrides the device locale in Accept-Language
 */
data class BrataviaConfig(
    val customerUid: String?,
    val apiBaseUrl: String? = null,
    val apiHost: String? = null,
    val locale: Locale? = null
) : Serializable
