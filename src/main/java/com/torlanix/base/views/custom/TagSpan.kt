/*
 * Replaces a span of text with the same text painted over a rounded box. getSize reserves the
 * measured text width plus padding on both sides and the right margin. draw paints the box with
 * the given style and background colour, then the text in the text colour, and finally puts the
 * shared paint back as it was.
 */
package com.torlanix.base.views.custom

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/** Draws its text on a rounded pill; sizes are px. */
class TagSpan(
    private val style: Paint.Style,
    private val textColor: Int,
    private val backgroundColor: Int,
    private val horizontalPadding: Int,
    private val verticalPadding: Int,
    private val marginRight: Int,
    private val cornerRadius: Int,
) : ReplacementSpan() {

    /**
     * Example: text measuring 40px with padding 8 and margin 4 reserves 40 + 16 + 4 = 60px. fm is
     * not changed, so the span keeps the paint's own line height.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + 2 * horizontalPadding + marginRight).toInt()

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        val width = paint.measureText(text, start, end) + 2 * horizontalPadding
        // The paint is shared with the rest of the line, so its colour and style are saved here
        // and restored at the end. Without this, the text that follows would draw in the tag's
        // colours.
        val color = paint.color
        val paintStyle = paint.style
        paint.color = backgroundColor
        paint.style = style
        // The box is inset by half the vertical padding at top and bottom, so a padding of 8
        // leaves 4px on each side. marginRight is not painted and stays a gap after the box.
        canvas.drawRoundRect(
            RectF(x, (top + verticalPadding / 2).toFloat(), x + width, (bottom - verticalPadding / 2).toFloat()),
            cornerRadius.toFloat(), cornerRadius.toFloat(), paint,
        )
        paint.color = textColor
        // FILL is set for the text so that a STROKE box style does not outline the glyphs.
        paint.style = Paint.Style.FILL
        canvas.drawText(text, start, end, x + horizontalPadding, y.toFloat(), paint)
        paint.color = color
        paint.style = paintStyle
    }
}
