package gov.pelraro.brca.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Renders the drawable (vector and shape drawables too) into a new bitmap of its intrinsic size; a
 * bitmap drawable gives its own bitmap. Null when the drawable has no intrinsic size (a shape
 * without a size, a plain colour), as there is then nothing to size the bitmap by.
 */
fun Context.getBitmapFromDrawable(@DrawableRes drawableId: Int): Bitmap? {
    val drawable = ContextCompat.getDrawable(this, drawableId) ?: return null
    if (drawable is BitmapDrawable) {
        return drawable.bitmap
    }
    if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
        return null
    }
    return Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888).also {
        val canvas = Canvas(it)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
    }
}
