/*
 * Serves as one handler for many callback roles, and the integer kind, fixed at construction,
 * picks the role. The roles are parsing serialized AEAD and deterministic-AEAD keys, turning
 * channel replies into results for a stored callback, building an HMAC primitive, notifying player
 * listeners, rebuilding subtitle cues from bundles, reading transport contexts from a cursor, and
 * supplying a preview surface. Most interface methods switch on kind, and an unmatched kind falls
 * into that method's else branch, so a kind meant for one role still gets some behaviour in the
 * others. Only the callback constructor stores state beyond kind.
 */
package app.webview

import aead.AesGcmKey
import aead.AesGcmParameters
import aead.AesGcmProtoSerialization
import aead.ChaCha20Poly1305Key
import aead.ChaCha20Poly1305ProtoSerialization
import analytics.AnalyticsListener
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Parcelable
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.util.Base64
import android.view.Surface
import bytes.Bytes
import callbacks.ResultCallback
import channels.MessageChannel
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import common.Player
import common.TrackFormat
import core.ErrorFactory
import core.Preview
import core.SurfaceRequest
import daead.AesSivKey
import daead.AesSivParameters
import daead.AesSivProtoSerialization
import executors.DirectExecutors
import hmac.HmacPrimitive
import keys.Key
import mac.HmacKey
import media.Format
import playback.DecoderEvaluation
import playback.PlaybackError
import playback.ReleaseTimeoutException
import primitives.PrimitiveFactory
import proto.AesGcmKeyProto
import proto.AesSivKeyProto
import proto.ChaCha20Poly1305KeyProto
import proto.OutputPrefixType
import results.Completion
import results.Failures
import scheduling.PriorityMapping
import secrets.SecretHolder
import serialization.KeyParser
import serialization.ParserRegistry
import serialization.ProtoKeySerialization
import storage.EventStore
import subtitle.Cue
import subtitle.CustomSpanBundler
import subtitle.EmphasisSpan
import subtitle.HorizontalTextSpan
import subtitle.RubySpan
import subtitle.VoiceSpan
import surfaces.SurfaceReleaser
import transport.TransportContext
import util.ListenerSet
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Objects

/**
 * kind is exposed to Java as a plain final field and is the only value the methods below branch
 * on; the secondary constructors reduce their varied arguments to it and drop the rest.
 */
class ChannelHandler(@JvmField val kind: Int) : MessageChannel.Reply, KeyParser.ParsingFunction,
    Preview.SurfaceProvider, PrimitiveFactory, ParserRegistry.KeyFunction, EventStore.Transform,
    ListenerSet.Event {

    // Gets each reply's result: success or failure.
    private var callback: ResultCallback? = null

    /**
     * Only kind survives this overload and none of its other arguments are stored. It fixes kind
     * at 27.
     */
    constructor(index: Int, time: Long, eventTime: AnalyticsListener.EventTime) : this(kind = 27)
    /**
     * Only this overload stores a callback, so reply has a visible effect only on instances built
     * here; index becomes kind and so picks the channel name used in connection errors.
     */
    constructor(index: Int, callback: ResultCallback) : this(kind = index) {
        this.callback = callback
    }
    /**
     * kind comes straight from the argument; the event time and value are dropped.
     */
    constructor(eventTime: AnalyticsListener.EventTime, value: Int, kind: Int) : this(kind = kind)
    /**
     * Fixes kind at 28; the format and decoder evaluation are not kept.
     */
    constructor(eventTime: AnalyticsListener.EventTime, format: TrackFormat, evaluation: DecoderEvaluation) : this(kind = 28)
    /**
     * As with the Int overload, kind is passed through and value is discarded.
     */
    constructor(eventTime: AnalyticsListener.EventTime, value: Any?, kind: Int) : this(kind = kind)
    /**
     * Name, start time and duration are dropped, keeping only kind.
     */
    constructor(eventTime: AnalyticsListener.EventTime, name: String?, startTime: Long, duration: Long, kind: Int) : this(
        kind = kind
    )
    /**
     * kind is fixed at 21 whatever the kind argument holds, and the flag is not stored.
     */
    constructor(eventTime: AnalyticsListener.EventTime, flag: Boolean, kind: Int) : this(kind = 21)

    @Throws(GeneralSecurityException::class)
    override fun parseKey(serialization: ProtoKeySerialization): Key {
        // kind 8 parses an AES-GCM key, 9 a ChaCha20-Poly1305 key, and any other value an AES-SIV
        // key; each branch checks the type URL, then the proto version, then the key material, and
        // rewraps proto decoding failures as GeneralSecurityException.
        when (kind) {
            8 -> {
                // A mismatched type URL raises IllegalArgumentException rather than the declared
                // GeneralSecurityException, so a caller catching only the latter will see it
                // propagate.
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters")
                }
                try {
                    // The empty extension registry means the parse recognises no proto extensions.
                    val keyProto = AesGcmKeyProto.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (keyProto.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    // The key length in bytes selects the AES key size; for example a 24-byte
                    // value passes as AES-192, while a 20-byte value throws with 20 in the
                    // message.
                    val size = keyProto.getKeyValue().size()
                    if (size != 16 && size != 24 && size != 32) {
                        throw InvalidAlgorithmParameterException(
                            String.format(
                                "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                                size
                            )
                        )
                    }
                    // The variant is derived from the serialization's output prefix type, not from
                    // the proto body.
                    val variant = AesGcmProtoSerialization.toVariant(serialization.outputPrefixType)
                    // 12-byte IV, 16-byte tag
                    val parameters = AesGcmParameters(size, 12, 16, variant)
                    val builder = AesGcmKey.Builder()
                    builder.keyBytes = null
                    builder.idRequirement = null
                    builder.parameters = parameters
                    // The raw key bytes are copied into a Bytes value and wrapped in SecretHolder
                    // before they reach the builder, replacing the null set above.
                    val bs = keyProto.getKeyValue().toByteArray()
                    builder.keyBytes = SecretHolder(Bytes.copyFrom(bs), 5)
                    // The id requirement is read from the serialization envelope and set after the
                    // key bytes, just before build.
                    builder.idRequirement = serialization.idRequirement
                    return builder.build()
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesGcmKey failed")
                }
            }

            9 -> {
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters")
                }
                try {
                    val keyProto =
                        ChaCha20Poly1305KeyProto.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (keyProto.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    // Unlike the AES branches, this one checks no key length before handing the
                    // bytes to create.
                    val variant = ChaCha20Poly1305ProtoSerialization.toVariant(serialization.outputPrefixType)
                    val bs = keyProto.getKeyValue().toByteArray()
                    return ChaCha20Poly1305Key.create(variant, SecretHolder(Bytes.copyFrom(bs), 5), serialization.idRequirement)
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing ChaCha20Poly1305Key failed")
                }
            }

            else -> {
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
                    throw IllegalArgumentException("Wrong type URL in call to AesSivParameters.parseParameters")
                }
                try {
                    val keyProto = AesSivKeyProto.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (keyProto.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val size = keyProto.getKeyValue().size()
                    // AES-SIV uses double-length keys, so the accepted sizes are 32, 48 and 64;
                    // for example 64 passes and 16 throws.
                    if (size != 32 && size != 48 && size != 64) {
                        throw InvalidAlgorithmParameterException(
                            String.format(
                                "Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported",
                                size
                            )
                        )
                    }
                    val prefixType = serialization.outputPrefixType
                    val variants: Map<OutputPrefixType, AesSivParameters.Variant> = AesSivProtoSerialization.VARIANTS
                    // An output prefix type absent from VARIANTS throws with its numeric value in
                    // the message; the null check that follows only covers a type mapped to null.
                    if (!variants.containsKey(prefixType)) {
                        throw GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber())
                    }
                    val variant = variants[prefixType]
                    if (variant == null) {
                        throw GeneralSecurityException("Variant is not set")
                    }
                    // Parameters carry the validated size and the looked-up variant, and the
                    // builder then gets the copied key bytes and id requirement in the same order
                    // as the AES-GCM branch.
                    val parameters = AesSivParameters(size, variant)
                    val builder = AesSivKey.Builder()
                    builder.keyBytes = null
                    builder.idRequirement = null
                    builder.parameters = parameters
                    val bs = keyProto.getKeyValue().toByteArray()
                    builder.keyBytes = SecretHolder(Bytes.copyFrom(bs), 5)
                    builder.idRequirement = serialization.idRequirement
                    return builder.build()
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesSivKey failed")
                }
            }
        }
    }

    override fun reply(message: Any?) {
        // A reply list with more than one element carries an error: code, message, details.
        when (kind) {
            // Every branch of this when has the same shape and differs only in the channel name
            // written into the connection error.
            0 -> {
                // Any non-list message, null included, is treated as a failed connection and
                // produces the channel-error result below.
                if (message is List<*>) {
                    // An empty or one-element list counts as success; for example a reply of
                    // [null] yields Completion.
                    if (message.size > 1) {
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        // details may be null, but code and message are cast to non-null String
                        // and throw if they are absent or of another type.
                        val details = message[2] as String?
                        callback?.invoke(Failures.of(ChannelError(code, errorMessage, details)))
                    } else {
                        callback?.invoke(Result.success(Completion.INSTANCE))
                    }
                } else {
                    // The error carries the code channel-error, a message naming the channel, and
                    // empty details.
                    callback?.invoke(ErrorFactory.create(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.DownloadListener.onDownloadStart'.",
                        ""
                    ))
                }
            }

            1 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        callback?.invoke(Failures.of(ChannelError(code, errorMessage, details)))
                    } else {
                        callback?.invoke(Result.success(Completion.INSTANCE))
                    }
                } else {
                    callback?.invoke(ErrorFactory.create(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onHideCustomView'.",
                        ""
                    ))
                }
            }

            2 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        callback?.invoke(Failures.of(ChannelError(code, errorMessage, details)))
                    } else {
                        callback?.invoke(Result.success(Completion.INSTANCE))
                    }
                } else {
                    callback?.invoke(ErrorFactory.create(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onGeolocationPermissionsShowPrompt'.",
                        ""
                    ))
                }
            }

            3 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        callback?.invoke(Failures.of(ChannelError(code, errorMessage, details)))
                    } else {
                        callback?.invoke(Result.success(Completion.INSTANCE))
                    }
                } else {
                    callback?.invoke(ErrorFactory.create(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onLoadResource'.",
                        ""
                    ))
                }
            }

            4 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        callback?.invoke(Failures.of(ChannelError(code, errorMessage, details)))
                    } else {
                        callback?.invoke(Result.success(Completion.INSTANCE))
                    }
                } else {
                    callback?.invoke(ErrorFactory.create(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading'.",
                        ""
                    ))
                }
            }

            5 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        callback?.invoke(Failures.of(ChannelError(code, errorMessage, details)))
                    } else {
                        callback?.invoke(Result.success(Completion.INSTANCE))
                    }
                } else {
                    callback?.invoke(ErrorFactory.create(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest'.",
                        ""
                    ))
                }
            }

            else -> {
                // Any kind above 5, and any negative kind, lands in this branch.
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        callback?.invoke(Failures.of(ChannelError(code, errorMessage, details)))
                    } else {
                        callback?.invoke(Result.success(Completion.INSTANCE))
                    }
                } else {
                    callback?.invoke(ErrorFactory.create(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory'.",
                        ""
                    ))
                }
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    override fun create(key: Key): Any {
        // The cast throws ClassCastException for any key that is not an HmacKey.
        val hmacKey = key as HmacKey
        val primitive = HmacPrimitive(hmacKey)
        // The primitive is built before the compatibility check, so an error from construction
        // surfaces before the FIPS error does.
        if (!HmacPrimitive.FIPS.isCompatible()) {
            throw GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.")
        }
        return primitive
    }

    override fun invoke(p: Any?) {
        // kind 19 reports a release timeout to a player listener as a PlaybackError wrapping
        // ReleaseTimeoutException.
        if (kind == 19) {
            val listener = p as Player.Listener
            val timeoutException = ReleaseTimeoutException("Player release timed out.")
            listener.onPlayerError(PlaybackError(2, timeoutException, 1003))
        } else {
            // Other kinds only cast p and make no listener call.
            p as AnalyticsListener
        }
    }

    companion object {
        @JvmStatic
        fun putPair(
            value: Int,
            map: HashMap<String, Int>,
            key: String,
            otherValue: Int,
            otherKey: String
        ) {
            // The two writes happen in order, so when key equals otherKey the second value wins:
            // putPair(1, m, "a", 2, "a") leaves a mapped to 2.
            map[key] = value
            map[otherKey] = otherValue
        }

        @JvmStatic
        fun concat(first: String, second: String): String {
            // The result joins the two strings with no separator: concat("a", "b") gives "ab".
            return "$first$second"
        }

        @JvmStatic
        fun concatLong(value: Long, prefix: String): String {
            // prefix comes first here, so concatLong(5, "id") gives "id5".
            return "$prefix$value"
        }
    }

    override fun apply(input: Any?): Any? {
        // kind 15 rebuilds a subtitle Cue from a Bundle, 13 reads a cue's zIndex, 11 casts to
        // Format, and any other kind reads transport contexts from a cursor.
        when (kind) {

            15 -> {
                val bundle = (input as Bundle)
                val builder = Cue.Builder()
                // Text is applied only when present; the bitmap is cleared so a text cue does not
                // also keep an image.
                val text = bundle.getCharSequence(Cue.KEY_TEXT)
                if (text != null) {
                    builder.text = text
                    builder.bitmap = null
                    // Spans are reapplied onto a fresh Spannable copy of the text; without a span
                    // list the plain text set above stays as it is.
                    val spans = bundle.getParcelableArrayList<Parcelable>(Cue.KEY_SPANS)
                    if (spans != null) {
                        val copiedText: Spannable = SpannableString.valueOf(text)
                        for (element in spans) {
                            val span = element as Bundle
                            val start = span.getInt(CustomSpanBundler.KEY_START)
                            val end = span.getInt(CustomSpanBundler.KEY_END)
                            val flags = span.getInt(CustomSpanBundler.KEY_FLAGS)
                            // A span with no type reads as -1, which matches no branch, so it is
                            // skipped without error.
                            val spanType = span.getInt(CustomSpanBundler.KEY_TYPE, -1)
                            val extras = span.getBundle(CustomSpanBundler.KEY_PARAMS)
                            when (spanType) {
                                // Ruby and voice spans need their params bundle and its string; if
                                // either is missing, the !! or requireNonNull throws
                                // NullPointerException.
                                1 -> copiedText.setSpan(
                                    RubySpan(
                                        Objects.requireNonNull(extras!!.getString(RubySpan.KEY_TEXT)),
                                        extras.getInt(RubySpan.KEY_POSITION)
                                    ),
                                    start,
                                    end,
                                    flags
                                )

                                2 -> copiedText.setSpan(
                                    EmphasisSpan(
                                        extras!!.getInt(EmphasisSpan.KEY_MARK_SHAPE),
                                        extras.getInt(EmphasisSpan.KEY_MARK_FILL),
                                        extras.getInt(EmphasisSpan.KEY_POSITION)
                                    ),
                                    start,
                                    end,
                                    flags
                                )

                                // This span type takes no parameters, so extras is not read.
                                3 -> copiedText.setSpan(
                                    HorizontalTextSpan(),
                                    start,
                                    end,
                                    flags
                                )

                                4 -> copiedText.setSpan(
                                    VoiceSpan(
                                        Objects.requireNonNull(extras!!.getString(VoiceSpan.KEY_NAME))
                                    ),
                                    start,
                                    end,
                                    flags
                                )
                            }
                        }
                        builder.text = copiedText
                        builder.bitmap = null
                    }
                }
                // Both alignments are read as Serializable and set only when the bundle holds
                // them, leaving builder defaults otherwise.
                val alignment = bundle.getSerializable(Cue.KEY_TEXT_ALIGNMENT) as Layout.Alignment?
                if (alignment != null) {
                    builder.textAlignment = alignment
                }
                val multiRowAlignment = bundle.getSerializable(Cue.KEY_MULTI_ROW_ALIGNMENT) as Layout.Alignment?
                if (multiRowAlignment != null) {
                    builder.multiRowAlignment = multiRowAlignment
                }
                // A bitmap replaces any text: a parcelled bitmap is preferred, and raw bytes are
                // decoded only when no parcelled one exists.
                val bitmap = bundle.getParcelable<Bitmap>(Cue.KEY_BITMAP)
                if (bitmap != null) {
                    builder.bitmap = bitmap
                    builder.text = null
                } else {
                    val byteArray = bundle.getByteArray(Cue.KEY_BITMAP_BYTES)
                    if (byteArray != null) {
                        // BitmapFactory returns null for bytes it cannot decode, which leaves the
                        // cue with neither bitmap nor text.
                        builder.bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                        builder.text = null
                    }
                }
                // Line and line type are applied only as a pair; a bundle with KEY_LINE but no
                // KEY_LINE_TYPE keeps the builder defaults for both.
                if (bundle.containsKey(Cue.KEY_LINE)) {
                    if (bundle.containsKey(Cue.KEY_LINE_TYPE)) {
                        val line = bundle.getFloat(Cue.KEY_LINE)
                        val lineType = bundle.getInt(Cue.KEY_LINE_TYPE)
                        builder.line = line
                        builder.lineType = lineType
                    }
                }
                if (bundle.containsKey(Cue.KEY_LINE_ANCHOR)) {
                    builder.lineAnchor = bundle.getInt(Cue.KEY_LINE_ANCHOR)
                }
                if (bundle.containsKey(Cue.KEY_POSITION)) {
                    builder.position = bundle.getFloat(Cue.KEY_POSITION)
                }
                if (bundle.containsKey(Cue.KEY_POSITION_ANCHOR)) {
                    builder.positionAnchor = bundle.getInt(Cue.KEY_POSITION_ANCHOR)
                }
                if (bundle.containsKey(Cue.KEY_TEXT_SIZE)) {
                    // Text size follows the same pair rule as line: a size without a size type is
                    // ignored.
                    if (bundle.containsKey(Cue.KEY_TEXT_SIZE_TYPE)) {
                        val textSize = bundle.getFloat(Cue.KEY_TEXT_SIZE)
                        val textSizeType = bundle.getInt(Cue.KEY_TEXT_SIZE_TYPE)
                        builder.textSize = textSize
                        builder.textSizeType = textSizeType
                    }
                }
                if (bundle.containsKey(Cue.KEY_SIZE)) {
                    builder.size = bundle.getFloat(Cue.KEY_SIZE)
                }
                if (bundle.containsKey(Cue.KEY_BITMAP_HEIGHT)) {
                    builder.bitmapHeight = bundle.getFloat(Cue.KEY_BITMAP_HEIGHT)
                }
                if (bundle.containsKey(Cue.KEY_WINDOW_COLOR)) {
                    builder.windowColor = bundle.getInt(Cue.KEY_WINDOW_COLOR)
                    // Order matters here: the colour key first marks the colour as set, then the
                    // next check clears it unless the bundle's flag is true, so a colour without
                    // the flag ends up unset.
                    builder.windowColorSet = true
                }
                // A missing flag reads as false, so the colour counts as set only when the bundle
                // holds both the colour and a true flag.
                if (!bundle.getBoolean(Cue.KEY_WINDOW_COLOR_SET, false)) {
                    builder.windowColorSet = false
                }
                if (bundle.containsKey(Cue.KEY_VERTICAL_TYPE)) {
                    builder.verticalType = bundle.getInt(Cue.KEY_VERTICAL_TYPE)
                }
                if (bundle.containsKey(Cue.KEY_SHEAR_DEGREES)) {
                    builder.shearDegrees = bundle.getFloat(Cue.KEY_SHEAR_DEGREES)
                }
                if (bundle.containsKey(Cue.KEY_Z_INDEX)) {
                    builder.zIndex = bundle.getInt(Cue.KEY_Z_INDEX)
                }
                // Builder fields not found in the bundle keep their defaults in the built cue.
                return builder.build()
            }

            // The Int z-index is returned boxed as the Any? result.
            13 ->
                return (input as Cue).zIndex

            11 -> {
                return input as Format
            }

            else -> {
                // Column 0 is not read; columns 1 to 3 hold the backend name, the priority value
                // and the encoded extras.
                val reader = (input as Cursor)
                val arrayList = ArrayList<Any>()
                // moveToNext advances from the cursor's current position, so an empty cursor, or
                // one already past its last row, yields an empty list.
                while (reader.moveToNext()) {
                    val contextBuilder = TransportContext.builder()
                    contextBuilder.setBackendName(reader.getString(1))
                    // The stored integer is turned back into a priority through PriorityMapping.
                    contextBuilder.priority = PriorityMapping.fromValue(reader.getInt(2))
                    val encodedExtras = reader.getString(3)
                    // A null extras column stays null, while any other value is decoded with
                    // Base64.DEFAULT.
                    contextBuilder.extras = if (encodedExtras == null) null else Base64.decode(encodedExtras, Base64.DEFAULT)
                    // A fresh builder is made for every row, so no field carries over from the
                    // previous one.
                    arrayList.add(contextBuilder.build())
                }
                return arrayList
            }
        }
    }

    override fun attachSurface(request: SurfaceRequest) {
        // The texture is created with texture name 0 and sized to the requested resolution, so the
        // surface's default buffers match what the request asks for.
        val surfaceTexture = SurfaceTexture(0)
        surfaceTexture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        // Detaching right after creation leaves the texture out of any GL context while the
        // Surface built on it can still accept buffers.
        surfaceTexture.detachFromGLContext()
        val surface = Surface(surfaceTexture)
        // The direct executor runs the releaser on whichever thread reports the result, and the
        // releaser gets both the surface and its texture.
        request.provideSurface(surface, DirectExecutors.directExecutor(), SurfaceReleaser(surface, surfaceTexture))
    }
}
