/*
 * Draws an image clipped to a rounded rectangle whose four corner radii come from XML attributes,
 * with an optional outline. The init block reads the attributes, lets each unset corner fall back
 * to round, builds the path radii and sets up a stroke paint. On every draw, onDraw rebuilds the
 * clip path from the current size, clips the canvas, lets the image draw inside it and then
 * strokes the outline if strokeWidth is positive.
 */
package com.torbedor.app.contentstore.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.vellelor.iReaderFree.R

class RoundImageView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attributeSet, defStyle) {
    var round: Float
    var roundLeftTop: Float
    var roundRightTop: Float
    var roundLeftBottom: Float
    var roundRightBottom: Float
    var strokeWidth: Float
    var strokeColor: Int
    var radii: FloatArray
    var paint: Paint
    var path: Path
    var viewBounds: RectF
    var strokeBounds: RectF

    init {
        // Dimensions missing from the XML read as 0 px, and a missing strokeColor reads as white.
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.RoundImageView)
        round = array.getDimensionPixelSize(R.styleable.RoundImageView_round, 0).toFloat()
        roundLeftTop = array.getDimensionPixelSize(R.styleable.RoundImageView_roundLeftTop, 0).toFloat()
        roundRightTop = array.getDimensionPixelSize(R.styleable.RoundImageView_roundRightTop, 0).toFloat()
        roundLeftBottom = array.getDimensionPixelSize(R.styleable.RoundImageView_roundLeftBottom, 0).toFloat()
        roundRightBottom = array.getDimensionPixelSize(R.styleable.RoundImageView_roundRightBottom, 0).toFloat()
        strokeWidth = array.getDimensionPixelSize(R.styleable.RoundImageView_strokeWidth, 0).toFloat()
        strokeColor = array.getColor(R.styleable.RoundImageView_strokeColor, Color.WHITE)
        array.recycle()

        // A corner of 0 counts as unset and takes round; for example, with round = 8 px,
        // roundLeftTop unset and roundRightTop = 4 px, the top-left radius is 8 and the top-right
        // radius is 4, so no single corner can be made square while round is above 0.
        if (roundLeftTop == 0f) {
            roundLeftTop = round
        }
        if (roundRightTop == 0f) {
            roundRightTop = round
        }
        if (roundLeftBottom == 0f) {
            roundLeftBottom = round
        }
        if (roundRightBottom == 0f) {
            roundRightBottom = round
        }
        // Path radii go clockwise: top-left, top-right, bottom-right, bottom-left
        radii = floatArrayOf(
            roundLeftTop,
            roundLeftTop,
            roundRightTop,
            roundRightTop,
            roundRightBottom,
            roundRightBottom,
            roundLeftBottom,
            roundLeftBottom
        )
        // This paint is used only for the outline, so its style is STROKE.
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
        path = Path()
        viewBounds = RectF()
        strokeBounds = RectF()
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // This sets the rect to (0, 0, width, height) on every draw, so the clip follows size
        // changes.
        viewBounds[0f, 0f, width.toFloat()] = height.toFloat()
        path.addRoundRect(viewBounds, radii, Path.Direction.CW)
        // The clip must come before super.onDraw so that image pixels outside the rounded corners
        // are not drawn.
        canvas.clipPath(path)
        super.onDraw(canvas)
        if (strokeWidth > 0f) {
            // The stroke is centred on the bounds edge and the clip is still active, so only the
            // inner half shows; a 4 px strokeWidth appears 2 px wide.
            canvas.drawRoundRect(viewBounds, round, round, paint)
        }
    }
}
