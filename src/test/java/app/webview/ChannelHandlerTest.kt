/*
 * Checks ChannelHandler's key parsing, reply handling, HMAC creation, listener calls, cue and
 * cursor conversion, surface attachment and static helpers; the kind given to the constructor
 * selects which behaviour a call takes. Key tests build serialized key protos with the helpers
 * below. They parse them through parse, which wraps each one in a ProtoKeySerialization carrying
 * the output prefix and id requirement 7. The tests assert both the values produced and the
 * exception type raised for each malformed input.
 */
package app.webview

import aead.AesGcmKey
import aead.AesGcmParameters
import aead.ChaCha20Poly1305Key
import analytics.AnalyticsListener
import android.database.MatrixCursor
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.text.Layout
import android.text.Spanned
import android.util.Size
import android.view.Surface
import bytes.Bytes
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ByteString
import common.Player
import core.SurfaceRequest
import daead.AesSivKey
import executors.DirectExecutors
import hmac.HmacPrimitive
import mac.HmacKey
import media.Format
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.PlaybackError
import playback.ReleaseTimeoutException
import scheduling.PriorityMapping
import secrets.SecretHolder
import serialization.ProtoKeySerialization
import subtitle.Cue
import subtitle.CustomSpanBundler
import subtitle.EmphasisSpan
import subtitle.HorizontalTextSpan
import subtitle.RubySpan
import subtitle.VoiceSpan
import surfaces.SurfaceReleaser
import transport.TransportContext
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import com.google.crypto.tink.proto.AesGcmKey as AesGcmKeyProto
import com.google.crypto.tink.proto.AesSivKey as AesSivKeyProto
import com.google.crypto.tink.proto.ChaCha20Poly1305Key as ChaChaKeyProto

@RunWith(RobolectricTestRunner::class)
class ChannelHandlerTest {
    /**
     * Type URL prefix; parse appends the proto's simple name, so a mismatched name gives the wrong
     * type URL.
     */
    private val url = "type.googleapis.com/google.crypto.tink."

    /**
     * Key bytes run 0, 1, 2 and so on up to size-1, so their order can be checked after parsing;
     * version defaults to 0.
     */
    private fun gcm(size: Int, version: Int = 0) = AesGcmKeyProto.newBuilder().setVersion(version)
        .setKeyValue(ByteString.copyFrom(ByteArray(size) { it.toByte() })).build().toByteString()

    /**
     * Only the length of these key bytes matters to the tests.
     */
    private fun siv(size: Int) = AesSivKeyProto.newBuilder()
        .setKeyValue(ByteString.copyFrom(ByteArray(size))).build().toByteString()

    private fun parse(kind: Int, type: String, value: ByteString, prefix: OutputPrefixType = OutputPrefixType.TINK) =
        ChannelHandler(kind).parseKey(ProtoKeySerialization(url + type, value, prefix, 7))

    @Test
    fun parseKeyKind8BuildsAnAesGcmKey() {
        // A 24-byte key with a LEGACY prefix parses to key size 24, IV size 12, tag size 16 and
        // the CRUNCHY variant, and keeps id requirement 7.
        val key = parse(8, "AesGcmKey", gcm(24), OutputPrefixType.LEGACY) as AesGcmKey
        val parameters = key.parameters
        assertEquals(listOf(24, 12, 16), listOf(parameters.keySize, parameters.ivSize, parameters.tagSize))
        assertEquals(AesGcmParameters.Variant.CRUNCHY, parameters.variant)
        assertArrayEquals(ByteArray(24) { it.toByte() }, key.keyBytes.toByteArray(5))
        assertEquals(7, key.idRequirement)

        // Kind 8 rejects a type URL for another key type with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { parse(8, "AesSivKey", gcm(16)) }
        assertThrows(GeneralSecurityException::class.java) { parse(8, "AesGcmKey", gcm(16, 1)) }
        // A 20-byte key is refused, because AES takes only 16, 24 or 32 bytes.
        assertThrows(InvalidAlgorithmParameterException::class.java) { parse(8, "AesGcmKey", gcm(20)) }
        // A single byte -1 is not a parseable proto, and the parse error is reported with this
        // message.
        val broken = assertThrows(GeneralSecurityException::class.java) { parse(8, "AesGcmKey", ByteString.copyFrom(byteArrayOf(-1))) }
        assertEquals("Parsing AesGcmKey failed", broken.message)
    }

    @Test
    fun parseKeyKind9BuildsAChaChaKey() {
        val value = ChaChaKeyProto.newBuilder().setKeyValue(ByteString.copyFrom(ByteArray(32) { 3 })).build().toByteString()
        val key = parse(9, "ChaCha20Poly1305Key", value, OutputPrefixType.RAW) as ChaCha20Poly1305Key
        // A RAW prefix maps to the NO_PREFIX variant, while the id requirement passed in is still
        // kept.
        assertEquals(ChaCha20Poly1305Key.Variant.NO_PREFIX, key.variant)
        assertArrayEquals(ByteArray(32) { 3 }, key.keyBytes.toByteArray(5))
        assertEquals(7, key.idRequirement)
    }

    @Test
    fun parseKeyOtherKindsBuildAnAesSivKey() {
        val key = parse(0, "AesSivKey", siv(64)) as AesSivKey
        assertEquals(64, key.parameters.keySize)
        // UNKNOWN_PREFIX is rejected, and the message names its enum number 0.
        val unknown = assertThrows(GeneralSecurityException::class.java) { parse(0, "AesSivKey", siv(64), OutputPrefixType.UNKNOWN_PREFIX) }
        assertEquals("Unable to parse OutputPrefixType: 0", unknown.message)
        // A 16-byte key is rejected for this key type, while 64 bytes here and 32 bytes further
        // down are accepted.
        assertThrows(InvalidAlgorithmParameterException::class.java) { parse(0, "AesSivKey", siv(16)) }
    }

    @Test
    fun replyPassesEachAnswerToTheCallbackAndRejectsATwoElementError() {
        // The same reply rules hold for every kind from 0 to 6.
        for (kind in 0..6) {
            val results = ArrayList<Result<Any>>()
            val handler = ChannelHandler(kind) { results.add(it) }
            // The answers in order are an empty list, a one-element list, a three-element error
            // list, null, and a value that is not a list.
            for (answer in listOf(emptyList<String>(), listOf("done"), listOf("code", "message", null), null, "no list")) {
                handler.reply(answer)
            }
            // Lists of length 0 and 1 count as success; the error list, null and the non-list
            // fail.
            assertEquals(listOf(true, true, false, false, false), results.map { it.isSuccess })
            val codes = results.mapNotNull { (it.exceptionOrNull() as ChannelError?)?.code }
            // The three-element list keeps its own code, while null and the non-list both fail
            // with channel-error.
            assertEquals(listOf("code", "channel-error", "channel-error"), codes)
            // A two-element list throws IndexOutOfBoundsException instead of producing a result.
            assertThrows(IndexOutOfBoundsException::class.java) { handler.reply(listOf("code", "message")) }
        }
    }

    @Test
    fun createMakesAKeyedHmacPrimitiveForAnHmacKeyOnly() {
        // Builds an HMAC primitive from a 32-byte key filled with the given byte and returns its
        // MAC over bytes 1, 2, 3.
        fun mac(key: Byte) = (ChannelHandler(0).create(HmacKey(SecretHolder(Bytes.copyFrom(ByteArray(32) { key }), 5))) as HmacPrimitive)
            .computeMac(byteArrayOf(1, 2, 3))
        // Different keys give different MACs, which shows the key bytes feed the primitive.
        assertFalse(mac(1).contentEquals(mac(2)))
        // A key that is not an HmacKey fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { ChannelHandler(0).create(parse(0, "AesSivKey", siv(32))) }
    }

    @Test
    fun invokeReportsAReleaseTimeoutForKind19Only() {
        val errors = ArrayList<PlaybackError>()
        ChannelHandler(19).invoke(Player.Listener { errors.add(it) })
        val error = errors.single()
        // Kind 19 reports one PlaybackError with type 2 and error code 1003 to the listener.
        assertEquals(listOf(2, 1003), listOf(error.type, error.errorCode))
        assertEquals("Player release timed out.", (error.cause as ReleaseTimeoutException).message)

        ChannelHandler(3).invoke(object : AnalyticsListener {})
        // Kind 3 takes an AnalyticsListener; passing a plain Player.Listener fails the cast.
        assertThrows(ClassCastException::class.java) { ChannelHandler(3).invoke(Player.Listener { }) }
    }

    /**
     * Builds a bundle for a one-character span that starts at start and is exclusive at both ends,
     * with the given type and optional parameters.
     */
    private fun span(type: Int, start: Int, params: Bundle?) = Bundle().apply {
        putInt(CustomSpanBundler.KEY_START, start)
        putInt(CustomSpanBundler.KEY_END, start + 1)
        putInt(CustomSpanBundler.KEY_FLAGS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        putInt(CustomSpanBundler.KEY_TYPE, type)
        putBundle(CustomSpanBundler.KEY_PARAMS, params)
    }

    @Test
    fun applyKind15RebuildsACueFromABundle() {
        val bundle = Bundle().apply {
            putCharSequence(Cue.KEY_TEXT, "subtitle")
            // Types 1 to 4 give ruby, emphasis, horizontal-text and voice spans; type 9 is not
            // turned into a span, which is why only 4 spans are found.
            putParcelableArrayList(Cue.KEY_SPANS, arrayListOf(
                span(1, 0, Bundle().apply { putString(RubySpan.KEY_TEXT, "ruby"); putInt(RubySpan.KEY_POSITION, 1) }),
                span(2, 1, Bundle().apply { putInt(EmphasisSpan.KEY_MARK_SHAPE, 2); putInt(EmphasisSpan.KEY_MARK_FILL, 1) }),
                span(3, 2, null),
                span(4, 3, Bundle().apply { putString(VoiceSpan.KEY_NAME, "narrator") }),
                span(9, 4, null)
            ))
            putSerializable(Cue.KEY_TEXT_ALIGNMENT, Layout.Alignment.ALIGN_CENTER)
            putSerializable(Cue.KEY_MULTI_ROW_ALIGNMENT, Layout.Alignment.ALIGN_OPPOSITE)
            putFloat(Cue.KEY_LINE, 0.5f)
            putInt(Cue.KEY_LINE_TYPE, 1)
            putFloat(Cue.KEY_POSITION, 0.25f)
            putFloat(Cue.KEY_SIZE, 0.75f)
            putInt(Cue.KEY_WINDOW_COLOR, 0x11223344)
            putBoolean(Cue.KEY_WINDOW_COLOR_SET, true)
            putInt(Cue.KEY_VERTICAL_TYPE, 2)
            putFloat(Cue.KEY_SHEAR_DEGREES, 10f)
            putInt(Cue.KEY_Z_INDEX, 4)
        }
        val cue = ChannelHandler(15).apply(bundle) as Cue
        val text = cue.text as Spanned
        assertEquals("subtitle", text.toString())
        assertEquals("ruby", text.getSpans(0, 1, RubySpan::class.java).single().rubyText)
        assertEquals(2, text.getSpans(1, 2, EmphasisSpan::class.java).single().markShape)
        assertEquals(1, text.getSpans(2, 3, HorizontalTextSpan::class.java).size)
        assertEquals("narrator", text.getSpans(3, 4, VoiceSpan::class.java).single().name)
        assertEquals(4, text.getSpans(0, 8, Any::class.java).size)
        assertEquals(listOf(Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE), listOf(cue.textAlignment, cue.multiRowAlignment))
        assertEquals(listOf(0.5f, 0.25f, 0.75f, 10f), listOf(cue.line, cue.position, cue.size, cue.shearDegrees))
        assertEquals(listOf(1, 0x11223344, 2, 4), listOf(cue.lineType, cue.windowColor, cue.verticalType, cue.zIndex))
        assertTrue(cue.windowColorSet)
        assertEquals(4, ChannelHandler(13).apply(cue))

        // Removing the line type and the window-colour flag and adding bitmap bytes exercises the
        // defaults and the bitmap path.
        bundle.remove(Cue.KEY_LINE_TYPE)
        bundle.remove(Cue.KEY_WINDOW_COLOR_SET)
        bundle.putByteArray(Cue.KEY_BITMAP_BYTES, byteArrayOf(1, 2))
        val bitmapCue = ChannelHandler(15).apply(bundle) as Cue
        // With bitmap bytes present, the cue has a bitmap and no text, although the text key is
        // still set.
        assertNull(bitmapCue.text)
        assertNotNull(bitmapCue.bitmap)
        // Without a line type, the line reads as -Float.MAX_VALUE even though the 0.5 line value
        // is still in the bundle.
        assertEquals(-Float.MAX_VALUE, bitmapCue.line)
        assertFalse(bitmapCue.windowColorSet)
    }

    @Test
    fun applyOtherKindsReturnTheFormatOrReadTransportContexts() {
        val format = Format()
        // Kind 11 returns the format object it was given.
        assertSame(format, ChannelHandler(11).apply(format))

        val cursor = MatrixCursor(arrayOf("_id", "backend_name", "priority", "extras"))
        // Each row supplies a backend name, a priority number and extras text; the null extras
        // cell stays null in the result.
        cursor.addRow(arrayOf(1, "cct", 2, "AQI="))
        cursor.addRow(arrayOf(2, "fl", 1, null))
        @Suppress("UNCHECKED_CAST")
        val contexts = ChannelHandler(0).apply(cursor) as List<TransportContext>
        assertEquals(listOf("cct", "fl"), contexts.map { it.backendName })
        // Priority numbers 2 and 1 map to HIGHEST and VERY_LOW.
        assertEquals(listOf(PriorityMapping.HIGHEST, PriorityMapping.VERY_LOW), contexts.map { it.priority })
        assertArrayEquals(byteArrayOf(1, 2), contexts[0].extras)
        assertNull(contexts[1].extras)
        // A cursor with no rows yields an empty list.
        assertEquals(emptyList<Any>(), ChannelHandler(0).apply(MatrixCursor(arrayOf("_id"))))
    }

    @Test
    fun attachSurfaceGivesTheRequestASurfaceAndReleasesALaterOne() {
        val request = SurfaceRequest(Size(640, 480))
        ChannelHandler(0).attachSurface(request)
        // attachSurface gives the request a valid surface of its own.
        assertTrue(request.surface!!.isValid)

        val texture = SurfaceTexture(0)
        val second = Surface(texture)
        request.provideSurface(second, DirectExecutors.directExecutor(), SurfaceReleaser(second, texture))
        // A surface offered after that one is released and so becomes invalid, while the first
        // surface stays valid.
        assertFalse(second.isValid)
        assertTrue(request.surface!!.isValid)
    }

    @Test
    fun helpersCombineAsTheirCommentsSay() {
        val map = HashMap<String, Int>()
        ChannelHandler.putPair(1, map, "a", 2, "a")
        // With these arguments, putPair leaves exactly "a" mapped to 2.
        assertEquals(mapOf("a" to 2), map)
        assertEquals("ab", ChannelHandler.concat("a", "b"))
        assertEquals("id5", ChannelHandler.concatLong(5, "id"))
    }
}
