/*
 * Talks to a remote session API over HTTP: it opens a session and keeps the returned bearer token,
 * fetches and uploads directives, and sends events and error reports. Each public call hands its
 * blocking HttpURLConnection work to a new single-thread executor. The calls that return a result
 * post it to the main looper as a Result, holding either a BerbixError or the parsed response. One
 * shared Moshi instance handles JSON in both directions, and its enum and polymorphic adapters
 * turn unknown values into UNKNOWN placeholders. createSession has to succeed before sendEvents
 * does anything and before any request carries an Authorization header.
 */
package session.http

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.verify.util.LocaleUtils
import app.verify.util.Result
import com.bratavia.berbixverify.BrataviaEventLogger
import com.bratavia.berbixverify.adapters.BrataviaActionAdapter
import com.bratavia.berbixverify.adapters.BrataviaColorAdapter
import com.bratavia.berbixverify.adapters.BrataviaDateAdapter
import com.bratavia.berbixverify.adapters.BrataviaImageSourceAdapter
import com.bratavia.berbixverify.datatypes.AlertComponent
import com.bratavia.berbixverify.datatypes.AlertStyle
import com.bratavia.berbixverify.datatypes.Alignment
import com.bratavia.berbixverify.datatypes.BrataviaComponentType
import com.bratavia.berbixverify.datatypes.BreadcrumbComponent
import com.bratavia.berbixverify.datatypes.BreadcrumbState
import com.bratavia.berbixverify.datatypes.ButtonComponent
import com.bratavia.berbixverify.datatypes.ButtonStyle
import com.bratavia.berbixverify.datatypes.CameraDirection
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.Component
import com.bratavia.berbixverify.datatypes.ComponentScreenPadding
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.DropdownComponent
import com.bratavia.berbixverify.datatypes.ExtractorType
import com.bratavia.berbixverify.datatypes.FaceOverlay
import com.bratavia.berbixverify.datatypes.Icon
import com.bratavia.berbixverify.datatypes.IconButtonComponent
import com.bratavia.berbixverify.datatypes.IconComponent
import com.bratavia.berbixverify.datatypes.IconOverlay
import com.bratavia.berbixverify.datatypes.IconSize
import com.bratavia.berbixverify.datatypes.ImageComponent
import com.bratavia.berbixverify.datatypes.ImageOutput
import com.bratavia.berbixverify.datatypes.ImageOverlay
import com.bratavia.berbixverify.datatypes.OptionalAlertcomponent
import com.bratavia.berbixverify.datatypes.Output
import com.bratavia.berbixverify.datatypes.OutputConstraint
import com.bratavia.berbixverify.datatypes.OutputType
import com.bratavia.berbixverify.datatypes.Overlay
import com.bratavia.berbixverify.datatypes.OverlayFaceDirection
import com.bratavia.berbixverify.datatypes.OverlayType
import com.bratavia.berbixverify.datatypes.RadioButtonComponent
import com.bratavia.berbixverify.datatypes.RowComponent
import com.bratavia.berbixverify.datatypes.ScanMode
import com.bratavia.berbixverify.datatypes.ScanType
import com.bratavia.berbixverify.datatypes.ScannerOverlay
import com.bratavia.berbixverify.datatypes.SpacerComponent
import com.bratavia.berbixverify.datatypes.SpacerStyle
import com.bratavia.berbixverify.datatypes.StringArrayOutput
import com.bratavia.berbixverify.datatypes.StringOutput
import com.bratavia.berbixverify.datatypes.TextComponent
import com.bratavia.berbixverify.datatypes.TextFieldComponent
import com.bratavia.berbixverify.datatypes.TextFieldStyle
import com.bratavia.berbixverify.datatypes.TextStyle
import com.bratavia.berbixverify.datatypes.WindowStyle
import com.bratavia.berbixverify.datatypes.requests.BrataviaErrorRequest
import com.bratavia.berbixverify.datatypes.requests.BrataviaEventRequest
import com.bratavia.berbixverify.datatypes.requests.SessionCreationRequest
import com.bratavia.berbixverify.datatypes.responses.BrataviaSessionResponse
import com.bratavia.berbixverify.datatypes.responses.BrataviaStructuredAPIError
import com.bratavia.berbixverify.datatypes.responses.SessionType
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import errors.BerbixError
import errors.ExceptionError
import errors.MessageError
import errors.StructuredApiError
import org.json.JSONArray
import org.json.JSONObject
import verify.VerifyDelegate
import java.io.DataOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Holds the token shared by all requests. The delegate receives tracking events and directives to
 * launch. applicationName and locale feed the base headers, and config supplies the customer id,
 * an optional locale and an optional base URL.
 */
class SessionApi(
    private val delegate: VerifyDelegate,
    private val applicationName: String,
    private val locale: Locale,
    private val config: BrataviaConfig
) {
    /**
     * Null until createSession succeeds; it then holds "Bearer " plus the server token, so server
     * token abc gives "Bearer abc". The session callback writes it on the main thread, and worker
     * threads read it when they build headers.
     */
    var token: String? = null

    /**
     * Fire-and-forget: the error's toString is sent with a platform tag and a constant version
     * string. The completion lambda is empty, so the caller never learns the outcome.
     */
    fun reportError(error: BerbixError) {
        val errorRequest = BrataviaErrorRequest(
                error.toString(),
                "android",
                "3.0.8")

        // Authorization is added only once a token exists, so errors raised before createSession
        // succeeds are still sent, without it.
        sendRequestAsync(
                baseUrl + "/v0/mobile-errors",
                HttpMethod.POST,
                errorRequest,
                if (token != null) buildAuthHeaders() else buildBaseHeaders(),
                {})
    }

    /**
     * Posts the events with their cause and the current epoch milliseconds. With no token it
     * returns at once and never calls runnable, so callers cannot count on runnable always firing.
     * Otherwise runnable runs after the exchange ends, whether it succeeded or failed.
     */
    fun sendEvents(cause: String, events: List<BrataviaEventLogger.BrataviaEvent>, runnable: () -> Unit) {
        if (token == null) {
            return
        }

        val eventRequest = BrataviaEventRequest(
                events,
                cause,
                System.currentTimeMillis())

        sendRequestAsync(
                baseUrl + "/v0/events",
                HttpMethod.POST,
                eventRequest,
                buildAuthHeaders(),
                runnable)
    }

    /**
     * Builds and sends the multipart upload for directive id off the calling thread, and callback
     * gets the result on the main thread. shutdown right after execute still lets the one queued
     * task finish, and then the thread ends.
     */
    fun uploadDirectives(
        id: Long,
        outputs: List<Output>?,
        params: Map<String, Any>,
        callback: (Result<BerbixError, DirectiveResponse>) -> Unit
    ) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { uploadDirectiveParts(outputs, id, callback, params) }
        executor.shutdown()
    }

    /**
     * Runs on the worker thread. Each declared output becomes zero or more parts, in outputs
     * order, taken from the value stored in params under the output's name. params keys with no
     * matching output are never sent. A null outputs list produces a body holding only the closing
     * boundary.
     */
    private fun uploadDirectiveParts(
        outputs: List<Output>?,
        id: Long,
        callback: (Result<BerbixError, DirectiveResponse>) -> Unit,
        params: Map<String, Any>
    ) {
        val parts: MutableList<MultipartPart> = ArrayList()
        outputs?.forEach { output ->
            val newParts = if (params.containsKey(output.name)) {
                val part = params[output.name]
                when {
                    part is String -> listOf(MultipartPart(output.name!!,
                            part.toByteArray()))
                    part is List<*> -> listOf(MultipartPart(output.name!!,
                            JSONArray(part).toString().toByteArray()))
                    // For output name front, this yields data-front with the photo bytes, filename
                    // front and the photo's mime type, then optionally extra-front,
                    // capture-method-front and exif-front. Each optional part needs the photo
                    // field to be non-null and the output flag to be exactly true, so a null flag
                    // counts as off.
                    part is CapturedPhoto && output is ImageOutput -> {
                        val photoParts: MutableList<MultipartPart> = mutableListOf()
                        photoParts.add(MultipartPart("data-${output.name!!}",
                                part.photoByteArray, output.name, part.mimeType))
                        if (part.extra != null && output.includeExtra == true) {
                            // The extra value is wrapped under a payload key, so the part body is
                            // a JSON object like {"payload": ...} rather than the bare value.
                            val json = JSONObject()
                            json.put("payload", part.extra)
                            photoParts.add(MultipartPart("extra-${output.name!!}",
                                    json.toString().toByteArray()))
                        }
                        if (part.captureMethod != null && output.includeCaptureMethod == true) {
                            photoParts.add(MultipartPart("capture-method-${output.name!!}",
                                part.captureMethod.captureMethod.toByteArray()))
                        }
                        if (part.exifData != null && output.includeExif == true) {
                            // The EXIF map goes out as one JSON object of string pairs through the
                            // shared moshi instance, for example {"Make":"X"}.
                            val exifString = moshi.adapter<Map<String, String>>(Types.newParameterizedType(
                                Map::class.java, String::class.java, String::class.java)).toJson(part.exifData)
                            photoParts.add(MultipartPart("exif-${output.name!!}", exifString.toByteArray()))
                        }
                        photoParts
                    }
                    else -> {
                        // Any other value type is sent as the bytes of its toString, after a
                        // warning log.
                        Log.w("BrataviaAPI", "Unknown output param type")
                        listOf(MultipartPart(output.name!!,
                                part.toString().toByteArray()))
                    }
                }
            } else {
                // An output with no value in params is logged and adds no parts, and the request
                // is still sent with whatever parts the other outputs produced.
                Log.e("BrataviaAPI", "Unknown output: $output")
                listOf()
            }
            parts.addAll(newParts)
        }

        // Called directly on this worker thread because sendDirectiveRequest blocks. The null
        // event means uploads are not tracked as start, success or failure.
        sendDirectiveRequest(
                baseUrl + "/v0/directives/$id",
                HttpMethod.POST,
                parts,
                buildAuthHeaders(),
                DirectiveResponse::class.java,
                wrapDirectiveCallback(null, callback))
    }

    /**
     * Opens a session for config.customerUid with base headers only, since no token exists yet.
     * callback is called only on failure. On success the token is stored and callback is not
     * invoked, so success shows only through the token and the delegate calls made in
     * wrapSessionCallback.
     */
    fun createSession(callback: (BerbixError) -> Unit) {
        val sessionRequest = SessionCreationRequest(
                config.customerUid,
                "android",
            true)

        sendSessionRequest(
                baseUrl + "/v0/session",
                HttpMethod.POST,
                sessionRequest,
                buildBaseHeaders(),
                BrataviaSessionResponse::class.java,
                wrapSessionCallback(SessionEvent.CREATE_SESSION) { either ->
                    when (either) {
                        is Result.ErrorResult -> callback(either.error)
                        is Result.ValueResult -> {
                            // By this point the wrapper has already tracked success, checked the
                            // session type and called launchDirective, so that delegate call runs
                            // before the token is set here. A rejected session type arrives as an
                            // ErrorResult and leaves token null.
                            token = "Bearer ${either.value.token}"
                        }
                    }
                })
    }

    /**
     * Asks for the directive that follows prev, for the given resource, on a new worker thread,
     * and callback receives the result on the main thread.
     */
    fun fetchDirective(
        prev: Long,
        resource: String?,
        callback: (Result<BerbixError, DirectiveResponse>) -> Unit
    ) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            fetchDirectiveAsync(prev, resource, callback)
        }
        executor.shutdown()
    }

    /**
     * The start event is tracked at once on the caller's thread, when the wrapper is built as an
     * argument. That happens before the request is queued, not when the response comes back.
     */
    private fun wrapSessionCallback(
        event: SessionEvent?,
        callback: (Result<BerbixError, BrataviaSessionResponse>) -> Unit
    ): (Result<BerbixError, BrataviaSessionResponse>) -> Unit {
        event?.let {
            delegate.trackEvent(it.startEvent)
        }

        // Runs on the main thread, because the notify helpers are posted there. For an error, only
        // the failure event is tracked before callback gets the result.
        return launch@{ either ->
            when (either) {
                is Result.ErrorResult -> event?.let { delegate.trackEvent(
                    it.failureEvent
                )}
                is Result.ValueResult -> {
                    val response = either.value
                    event?.let { delegate.trackEvent(
                        it.successEvent
                    )}

                    // Any type other than SHIMMED_V0, UNKNOWN included, is swapped for a
                    // MessageError after success was already tracked. The labelled return then
                    // skips the launch and the plain callback call below.
                    if (response.sessionType != SessionType.SHIMMED_V0) {
                        callback(Result.ErrorResult(
                            MessageError("Unable to launch session of session type: ${response.sessionType}")
                        ))
                        return@launch
                    }

                    // A missing directive is allowed: the value still reaches callback, with
                    // nothing launched.
                    response.directive?.let {
                        delegate.launchDirective(it, response.theme)
                    }
                }
            }

            // Reached for every error and for every accepted session value, and the result is
            // passed on unchanged.
            callback(either)
        }
    }

    /**
     * Has the same tracking shape as the session wrapper but no response checks, so every result
     * reaches callback unchanged. Both callers in this class pass a null event, so directive
     * requests track nothing.
     */
    private fun wrapDirectiveCallback(
        event: SessionEvent?,
        callback: (Result<BerbixError, DirectiveResponse>) -> Unit
    ): (Result<BerbixError, DirectiveResponse>) -> Unit {
        event?.let {
            delegate.trackEvent(it.startEvent)
        }

        return { either ->
            when (either) {
                is Result.ErrorResult -> event?.let { delegate.trackEvent(
                    it.failureEvent
                ) }
                is Result.ValueResult -> event?.let { delegate.trackEvent(
                    it.successEvent
                ) }
            }

            callback(either)
        }
    }

    /**
     * Copies the base headers into a mutable map and adds Authorization only when token is set.
     * Before createSession succeeds, the result equals buildBaseHeaders.
     */
    private fun buildAuthHeaders(): Map<String, String> {
        return buildBaseHeaders().toMutableMap().apply {
            token?.let { put("Authorization", it) }
        }
    }

    /**
     * Built anew for each request instead of being cached, so locale and token changes apply to
     * the next call.
     */
    private fun buildBaseHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = mutableMapOf()
        val androidVersion = Build.VERSION.RELEASE
        // Spaces in the model are replaced so the device token stays one word. Model ABC 12 on
        // release 13 with app name demo gives "... Android/13 Device/ABC_12 App/demo".
        val deviceName = Build.MODEL.replace(" ", "_")
        val userAgent = "BrataviaAndroid/3.0.8" +
                " Android/$androidVersion Device/$deviceName" +
                " App/$applicationName"
        headers["User-Agent"] = userAgent

        // A locale set in config takes precedence over the one passed to the constructor.
        val configLocale = config.locale ?: locale
        val localeLanguageTag = LocaleUtils.languageTag(configLocale)
        headers["Accept-Language"] = localeLanguageTag

        return headers
    }

    /**
     * A blocking GET on the current worker thread. For GET no body is written, so the empty part
     * list has no effect. String templating turns a null resource into the query text null.
     */
    private fun fetchDirectiveAsync(
        prev: Long,
        resource: String?,
        callback: (Result<BerbixError, DirectiveResponse>) -> Unit
    ) {
        sendDirectiveRequest(
                baseUrl + "/v0/fetch-directive?prev=$prev&resource=$resource",
                HttpMethod.GET,
                listOf(),
                buildAuthHeaders(),
                DirectiveResponse::class.java,
                wrapDirectiveCallback(null, callback))
    }

    /**
     * Read from config on every access, with the built-in host as the fallback when apiBaseUrl is
     * null.
     */
    private val baseUrl: String
        get() = config.apiBaseUrl ?: "https://api.bratavia.com"

    /**
     * Values are in milliseconds, as HttpURLConnection expects: 10 s to connect and 30 s waiting
     * for data.
     */
    private val connectTimeout = 10000
    private val readTimeout = 30000

    /**
     * Shared by request encoding, response decoding and the EXIF serialization. Every enum gets an
     * unknown fallback, so a value this client lacks decodes to UNKNOWN instead of failing the
     * whole response. The polymorphic factories pick a subclass from the JSON type field, whose
     * label is the constant name lowercased, so TEXT_FIELD maps to text_field. An unknown label
     * yields the given default object with UNKNOWN type.
     */
    val moshi: Moshi = Moshi.Builder()
            .add(BrataviaActionAdapter())
            .add(BrataviaDateAdapter())
            .add(BrataviaImageSourceAdapter())
            .add(BrataviaColorAdapter())
            .add(BrataviaComponentType::class.java,
                    EnumJsonAdapter.create(BrataviaComponentType::class.java)
                            .withUnknownFallback(BrataviaComponentType.UNKNOWN))
            .add(SessionType::class.java,
                EnumJsonAdapter.create(SessionType::class.java)
                    .withUnknownFallback(SessionType.UNKNOWN))
            .add(CameraDirection::class.java,
                EnumJsonAdapter.create(CameraDirection::class.java)
                    .withUnknownFallback(CameraDirection.UNKNOWN))
            .add(ExtractorType::class.java,
                EnumJsonAdapter.create(ExtractorType::class.java)
                    .withUnknownFallback(ExtractorType.UNKNOWN))
            .add(OutputType::class.java,
                EnumJsonAdapter.create(OutputType::class.java)
                    .withUnknownFallback(OutputType.UNKNOWN))
            .add(OutputConstraint::class.java,
                EnumJsonAdapter.create(OutputConstraint::class.java)
                    .withUnknownFallback(OutputConstraint.UNKNOWN))
            .add(TextStyle::class.java,
                EnumJsonAdapter.create(TextStyle::class.java)
                    .withUnknownFallback(TextStyle.UNKNOWN))
            .add(TextFieldStyle::class.java,
                EnumJsonAdapter.create(TextFieldStyle::class.java)
                    .withUnknownFallback(TextFieldStyle.UNKNOWN))
            .add(ButtonStyle::class.java,
                EnumJsonAdapter.create(ButtonStyle::class.java)
                    .withUnknownFallback(ButtonStyle.UNKNOWN))
            .add(BreadcrumbState::class.java,
                EnumJsonAdapter.create(BreadcrumbState::class.java)
                    .withUnknownFallback(BreadcrumbState.UNKNOWN))
            .add(Icon::class.java,
                EnumJsonAdapter.create(Icon::class.java)
                    .withUnknownFallback(Icon.UNKNOWN))
            .add(IconSize::class.java,
                EnumJsonAdapter.create(IconSize::class.java)
                    .withUnknownFallback(IconSize.UNKNOWN))
            .add(SpacerStyle::class.java,
                EnumJsonAdapter.create(SpacerStyle::class.java)
                    .withUnknownFallback(SpacerStyle.UNKNOWN))
            .add(ComponentScreenPadding::class.java,
                EnumJsonAdapter.create(ComponentScreenPadding::class.java)
                    .withUnknownFallback(ComponentScreenPadding.UNKNOWN))
            .add(OverlayType::class.java,
                EnumJsonAdapter.create(OverlayType::class.java)
                    .withUnknownFallback(OverlayType.UNKNOWN))
            .add(OverlayFaceDirection::class.java,
                EnumJsonAdapter.create(OverlayFaceDirection::class.java)
                    .withUnknownFallback(OverlayFaceDirection.UNKNOWN))
            .add(WindowStyle::class.java, EnumJsonAdapter.create(WindowStyle::class.java)
                .withUnknownFallback(WindowStyle.UNKNOWN))
            .add(ScanMode::class.java, EnumJsonAdapter.create(ScanMode::class.java)
                .withUnknownFallback(ScanMode.UNKNOWN))
            .add(ScanType::class.java, EnumJsonAdapter.create(ScanType::class.java)
                .withUnknownFallback(ScanType.UNKNOWN))
            .add(Alignment::class.java, EnumJsonAdapter.create(Alignment::class.java)
                .withUnknownFallback(Alignment.UNKNOWN))
            .add(AlertStyle::class.java, EnumJsonAdapter.create(AlertStyle::class.java)
                .withUnknownFallback(AlertStyle.UNKNOWN))
            .add(PolymorphicJsonAdapterFactory.of(Component::class.java, "type")
                    .withSubtype(BreadcrumbComponent::class.java, BrataviaComponentType.BREADCRUMBS.name.lowercase())
                .withSubtype(OptionalAlertcomponent::class.java, BrataviaComponentType.OPTIONAL_ALERT.name.lowercase())
                .withSubtype(AlertComponent::class.java, BrataviaComponentType.ALERT.name.lowercase())
                    .withSubtype(TextComponent::class.java, BrataviaComponentType.TEXT.name.lowercase())
                    .withSubtype(IconComponent::class.java, BrataviaComponentType.ICON.name.lowercase())
                    .withSubtype(ImageComponent::class.java, BrataviaComponentType.IMAGE.name.lowercase())
                    .withSubtype(RowComponent::class.java, BrataviaComponentType.ROW.name.lowercase())
                    .withSubtype(ButtonComponent::class.java, BrataviaComponentType.BUTTON.name.lowercase())
                    .withSubtype(IconButtonComponent::class.java, BrataviaComponentType.ICON_BUTTON.name.lowercase())
                    .withSubtype(TextFieldComponent::class.java, BrataviaComponentType.TEXT_FIELD.name.lowercase())
                    .withSubtype(SpacerComponent::class.java, BrataviaComponentType.SPACER.name.lowercase())
                    .withSubtype(RadioButtonComponent::class.java, BrataviaComponentType.RADIO_BUTTON.name.lowercase())
                    .withSubtype(DropdownComponent::class.java, BrataviaComponentType.DROPDOWN.name.lowercase())
                    .withDefaultValue(Component(BrataviaComponentType.UNKNOWN)))
            .add(PolymorphicJsonAdapterFactory.of(Output::class.java, "type")
                    .withSubtype(StringOutput::class.java, OutputType.STRING.name.lowercase())
                    .withSubtype(ImageOutput::class.java, OutputType.IMAGE.name.lowercase())
                .withSubtype(StringArrayOutput::class.java, OutputType.STRING_ARRAY.jsonName.lowercase())
                .withDefaultValue(Output(OutputType.UNKNOWN)))
            .add(PolymorphicJsonAdapterFactory.of(Overlay::class.java, "type")
                    .withSubtype(ImageOverlay::class.java, OverlayType.IMAGE.name.lowercase())
                    .withSubtype(IconOverlay::class.java, OverlayType.ICON.name.lowercase())
                    .withSubtype(FaceOverlay::class.java, OverlayType.FACE.name.lowercase())
                    .withSubtype(ScannerOverlay::class.java, OverlayType.SCANNER.name.lowercase())
                    .withDefaultValue(Overlay(OverlayType.UNKNOWN)))
            .build()

    /**
     * The constant names are passed straight to requestMethod, so they must be spelled exactly
     * like the HTTP verbs.
     */
    private enum class HttpMethod {
        GET, POST
    }

    /**
     * Queues the JSON session request on its own worker thread and passes along a Handler, so that
     * outcomes are posted back to the main looper.
     */
    private fun sendSessionRequest(
        path: String,
        method: HttpMethod,
        params: Any,
        headers: Map<String, String>,
        responseClass: Class<BrataviaSessionResponse>,
        callback: (Result<BerbixError, BrataviaSessionResponse>) -> Unit
    ) {
        val executor = Executors.newSingleThreadExecutor()
        // The Handler is bound to the main looper explicitly, so it can be built on any thread.
        val mainThreadHandler = Handler(Looper.getMainLooper())
        executor.execute {
            executeSessionRequest(
                params, path, method, headers, mainThreadHandler, responseClass, callback)
        }
        executor.shutdown()
    }

    /**
     * A blocking JSON round trip for session creation. It serialises params, sends them with the
     * given headers plus JSON content headers, and parses the body as the session response on 2xx
     * or as a structured API error otherwise. Each path inside the try blocks posts one notify
     * helper and returns.
     */
    private fun executeSessionRequest(
        params: Any,
        path: String,
        method: HttpMethod,
        headers: Map<String, String>,
        mainThreadHandler: Handler,
        responseClass: Class<BrataviaSessionResponse>,
        callback: (Result<BerbixError, BrataviaSessionResponse>) -> Unit
    ) {
        // params.javaClass picks the adapter by runtime type, which is why params can be declared
        // as Any.
        val paramString: String = moshi.adapter(params.javaClass).toJson(params)
        // The bytes are computed once so that Content-Length matches what is written. In UTF-8, é
        // counts as 2 bytes but only 1 character.
        val body = paramString.toByteArray()
        val url = URL(path)
        val urlConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
        urlConnection.doInput = true
        urlConnection.doOutput = true
        urlConnection.useCaches = false
        urlConnection.requestMethod = method.name
        urlConnection.connectTimeout = connectTimeout
        urlConnection.readTimeout = readTimeout
        for ((key, value) in headers) {
            urlConnection.setRequestProperty(key, value)
        }
        urlConnection.addRequestProperty("Content-Type", "application/json")
        urlConnection.addRequestProperty("Content-Length", body.size.toString())

        // A failure while connecting or writing the body goes through notifyRequestException, and
        // the response is never read.
        try {
            val out = DataOutputStream(urlConnection.outputStream)
            out.write(body)
            out.flush()
            out.close()
        } catch (e: Exception) {
            mainThreadHandler.post { notifyRequestException(callback, e) }
            return
        }

        val response: String
        try {
            val code: Int = urlConnection.responseCode
            // Non-2xx responses are read from errorStream, so a 401 body is parsed as a structured
            // API error and delivered as StructuredApiError. A null errorStream, invalid JSON, an
            // empty body or a JSON null makes the assignment, parser or !! throw. The catch below
            // then reports an ExceptionError instead.
            val stream: InputStream =
                if (code in 200..299) urlConnection.inputStream else urlConnection.errorStream
            // use closes the reader and its stream even when reading throws.
            response = stream.bufferedReader().use { it.readText() }
            if (code in 200..299) {
                val responseObject: BrataviaSessionResponse = moshi.adapter(responseClass).fromJson(response)!!
                mainThreadHandler.post { notifySessionSuccess(callback, responseObject) }
                return
            } else {
                val responseObject: BrataviaStructuredAPIError =
                    moshi.adapter(BrataviaStructuredAPIError::class.java).fromJson(response)!!
                mainThreadHandler.post { notifySessionError(callback, responseObject) }
                return
            }
        } catch (e: Exception) {
            mainThreadHandler.post { notifySessionException(callback, e) }
            return
        }
    }

    /**
     * Posted to the main thread and only wraps the parsed body as a ValueResult.
     */
    private fun notifySessionSuccess(
        callback: (Result<BerbixError, BrataviaSessionResponse>) -> Unit,
        result: BrataviaSessionResponse
    ) {
        callback(Result.ValueResult(result))
    }

    /**
     * Server-reported errors become StructuredApiError, which callers can tell apart from the
     * ExceptionError used for transport and parse failures.
     */
    private fun notifySessionError(callback: (Result<BerbixError, BrataviaSessionResponse>) -> Unit,
                                   structuredError: BrataviaStructuredAPIError) {
        callback(Result.ErrorResult(StructuredApiError(structuredError)))
    }

    /**
     * A fire-and-forget JSON request used for events and error reports. The response is never
     * parsed, and callback takes no arguments.
     */
    private fun sendRequestAsync(
        path: String,
        method: HttpMethod,
        params: Any,
        headers: Map<String, String>,
        callback: () -> Unit
    ) {
        val executor = Executors.newSingleThreadExecutor()
        val mainThreadHandler = Handler(Looper.getMainLooper())
        executor.execute { executeRequest(params, path, method, headers, mainThreadHandler, callback) }
        executor.shutdown()
    }

    /**
     * Sends the JSON body and reads the whole response only to complete the exchange. The text and
     * status code are discarded, so a 500 and a 200 end the same way.
     */
    private fun executeRequest(
        params: Any,
        path: String,
        method: HttpMethod,
        headers: Map<String, String>,
        mainThreadHandler: Handler,
        callback: () -> Unit
    ) {
        val paramString: String = moshi.adapter(params.javaClass).toJson(params)
        val body = paramString.toByteArray()
        val url = URL(path)
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.doInput = true
        urlConnection.doOutput = true
        urlConnection.useCaches = false
        urlConnection.requestMethod = method.name
        urlConnection.connectTimeout = connectTimeout
        urlConnection.readTimeout = readTimeout
        for ((key, value) in headers) {
            urlConnection.setRequestProperty(key, value)
        }
        urlConnection.addRequestProperty("Content-Type", "application/json")
        urlConnection.addRequestProperty("Content-Length", body.size.toString())

        // Everything from opening the output stream to reading the body shares one try, so any
        // exception there still leads to callback.
        try {
            val out = DataOutputStream(urlConnection.outputStream)
            out.write(body)
            out.flush()
            out.close()
            val code = urlConnection.responseCode
            val stream = if (code in 200..299) urlConnection.inputStream else urlConnection.errorStream
            stream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            // On this path callback is posted to the main looper, while the direct call below runs
            // it on the worker thread, so callers must cope with either thread.
            mainThreadHandler.post { invokeCallback(callback) }
            return
        }
        invokeCallback(callback)
    }

    private fun invokeCallback(callback: () -> Unit) {
        callback()
    }

    /**
     * A blocking multipart request for directives, started from a worker thread by
     * uploadDirectives or fetchDirective. Only the result moves to the main thread, through the
     * Handler made here. POST streams parts as multipart/form-data, while GET sends no body.
     */
    private fun <T: DirectiveResponse> sendDirectiveRequest(
        path: String,
        method: HttpMethod,
        parts: List<MultipartPart>,
        headers: Map<String, String>,
        responseClass: Class<T>,
        callback: (Result<BerbixError, T>) -> Unit
    ) {
        val mainThreadHandler = Handler(Looper.getMainLooper())

        val url = URL(path)
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.doInput = true
        urlConnection.useCaches = false
        urlConnection.requestMethod = method.name
        urlConnection.connectTimeout = connectTimeout
        urlConnection.readTimeout = readTimeout
        for ((key, value) in headers) {
            urlConnection.setRequestProperty(key, value)
        }
        urlConnection.addRequestProperty("Connection", "Keep-Alive")
        urlConnection.addRequestProperty("Cache-Control", "no-cache")
        // For GET, doOutput stays false and no Content-Type is added, so parts are not used.
        if (method == HttpMethod.POST) {
            // For a POST, write the parts into the request as a multipart form body
            val boundary = "Boundary-" + UUID.randomUUID().toString()
            urlConnection.addRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            urlConnection.doOutput = true
            try {
                val out = DataOutputStream(urlConnection.outputStream)
                for (part in parts) {
                    // A part named front with filename front and type image/jpeg is framed as
                    // --Boundary-<uuid>, then Content-Disposition: form-data; name="front";
                    // filename="front", then Content-Type: image/jpeg. A blank line, the raw bytes
                    // and CRLF follow. A part without fileName or contentType leaves out those
                    // pieces.
                    out.writeBytes("--$boundary\r\n")
                    out.writeBytes("Content-Disposition: form-data; name=\"${part.name}\"")
                    if (part.fileName != null) {
                        out.writeBytes("; filename=\"${part.fileName}\"")
                    }
                    out.writeBytes("\r\n")
                    if (part.contentType != null) {
                        out.writeBytes("Content-Type: ${part.contentType}\r\n")
                    }
                    out.writeBytes("\r\n")
                    out.write(part.data)
                    out.writeBytes("\r\n")
                }
                // The closing delimiter has two trailing dashes, which mark the end of the last
                // part.
                out.writeBytes("--$boundary--\r\n")
                out.flush()
                out.close()
            }
            catch (e: Exception) {
                // A write failure goes through notifyDirectiveException and skips reading the
                // response.
                mainThreadHandler.post { notifyDirectiveException(callback, e) }
                return
            }
        }

        val response: String
        try {
            // For GET, asking for the response code is what opens the connection. As with
            // sessions, a null errorStream or a body that fails to parse reaches
            // notifyDirectiveFailure.
            val code = urlConnection.responseCode
            val stream = if (code in 200..299) urlConnection.inputStream else urlConnection.errorStream
            response = stream.bufferedReader().use { it.readText() }
            if (code in 200..299) {
                val responseObject = moshi.adapter(responseClass).fromJson(response)!!
                mainThreadHandler.post { notifyDirectiveResult(callback, responseObject) }
            } else {
                val responseObject = moshi.adapter(BrataviaStructuredAPIError::class.java).fromJson(response)!!
                mainThreadHandler.post { notifyDirectiveStructuredError(callback, responseObject) }
            }
        } catch (e: Exception) {
            mainThreadHandler.post { notifyDirectiveFailure(callback, e) }
            return
        }
    }

    /**
     * These four exception helpers wrap the exception in ExceptionError the same way; their names
     * only mark the stage that failed.
     */
    private fun <V> notifyRequestException(callback: (Result<BerbixError, V>) -> Unit, ex: Exception) {
        callback(Result.ErrorResult(ExceptionError(ex)))
    }

    private fun <V> notifySessionException(callback: (Result<BerbixError, V>) -> Unit, ex: Exception) {
        callback(Result.ErrorResult(ExceptionError(ex)))
    }

    private fun <V> notifyDirectiveException(callback: (Result<BerbixError, V>) -> Unit, ex: Exception) {
        callback(Result.ErrorResult(ExceptionError(ex)))
    }

    private fun <V> notifyDirectiveFailure(callback: (Result<BerbixError, V>) -> Unit, ex: Exception) {
        callback(Result.ErrorResult(ExceptionError(ex)))
    }

    /**
     * V keeps the caller's DirectiveResponse subtype, so the parsed object reaches callback
     * without a cast.
     */
    private fun <V: DirectiveResponse> notifyDirectiveResult(callback: (Result<BerbixError, V>) -> Unit, result: V) {
        callback(Result.ValueResult(result))
    }

    /**
     * Runs for non-2xx directive responses whose body parsed as a structured API error.
     */
    private fun <V: DirectiveResponse> notifyDirectiveStructuredError(callback: (Result<BerbixError, V>) -> Unit, structuredError: BrataviaStructuredAPIError) {
        callback(Result.ErrorResult(StructuredApiError(structuredError)))
    }

    /**
     * One form-data field. name becomes the Content-Disposition name and data is written as raw
     * bytes. fileName adds a filename parameter and contentType adds a Content-Type line, each
     * only when non-null.
     */
    class MultipartPart(
        val name: String,
        val data: ByteArray,
        val fileName: String? = null,
        val contentType: String? = null
    )
}
