package subtitle

import android.graphics.Bitmap
import android.text.Layout

// A subtitle cue: text or a bitmap, and where and how it shows. Unset dimensions are
// -Float.MAX_VALUE and unset types Int.MIN_VALUE.
class Cue private constructor(builder: Builder) {
    @JvmField val text = builder.text
    @JvmField val bitmap = builder.bitmap
    @JvmField val textAlignment = builder.textAlignment
    @JvmField val multiRowAlignment = builder.multiRowAlignment
    @JvmField val line = builder.line
    @JvmField val lineType = builder.lineType
    @JvmField val lineAnchor = builder.lineAnchor
    @JvmField val position = builder.position
    @JvmField val positionAnchor = builder.positionAnchor
    @JvmField val textSize = builder.textSize
    @JvmField val textSizeType = builder.textSizeType
    @JvmField val size = builder.size
    @JvmField val bitmapHeight = builder.bitmapHeight
    @JvmField val windowColor = builder.windowColor
    @JvmField val windowColorSet = builder.windowColorSet
    @JvmField val verticalType = builder.verticalType
    @JvmField val shearDegrees = builder.shearDegrees
    @JvmField val zIndex = builder.zIndex

    class Builder {
        var text: CharSequence? = null
        var bitmap: Bitmap? = null
        var textAlignment: Layout.Alignment? = null
        var multiRowAlignment: Layout.Alignment? = null
        var line = -Float.MAX_VALUE
        var lineType = Int.MIN_VALUE
        var lineAnchor = Int.MIN_VALUE
        var position = -Float.MAX_VALUE
        var positionAnchor = Int.MIN_VALUE
        var textSize = -Float.MAX_VALUE
        var textSizeType = Int.MIN_VALUE
        var size = -Float.MAX_VALUE
        var bitmapHeight = -Float.MAX_VALUE
        var windowColor = 0xFF000000.toInt()
        var windowColorSet = false
        var verticalType = Int.MIN_VALUE
        var shearDegrees = 0f
        var zIndex = 0

        fun build() = Cue(this)
    }

    companion object {
        const val KEY_TEXT = "text"
        const val KEY_SPANS = "spans"
        const val KEY_TEXT_ALIGNMENT = "textAlignment"
        const val KEY_MULTI_ROW_ALIGNMENT = "multiRowAlignment"
        const val KEY_BITMAP = "bitmap"
        const val KEY_BITMAP_BYTES = "bitmapBytes"
        const val KEY_LINE = "line"
        const val KEY_LINE_TYPE = "lineType"
        const val KEY_LINE_ANCHOR = "lineAnchor"
        const val KEY_POSITION = "position"
        const val KEY_POSITION_ANCHOR = "positionAnchor"
        const val KEY_TEXT_SIZE = "textSize"
        const val KEY_TEXT_SIZE_TYPE = "textSizeType"
        const val KEY_SIZE = "size"
        const val KEY_BITMAP_HEIGHT = "bitmapHeight"
        const val KEY_WINDOW_COLOR = "windowColor"
        const val KEY_WINDOW_COLOR_SET = "windowColorSet"
        const val KEY_VERTICAL_TYPE = "verticalType"
        const val KEY_SHEAR_DEGREES = "shearDegrees"
        const val KEY_Z_INDEX = "zIndex"
    }
}
