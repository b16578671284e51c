/*
 * A Glide bitmap transformation that scales the source to exactly the requested size, ignoring
 * aspect ratio. Identity rests on the constant ID: every instance is equal, hashes alike and
 * writes the same cache-key bytes, so Glide treats them as one transformation when caching.
 */
package com.peltalix.www.view

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Stretches the image to fill the whole view. */
class FillSpaceTransform : BitmapTransformation() {
    /**
     * The pool is not used. Filtering is on, so the scaled image is smoothed.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?) = other is FillSpaceTransform

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "com.peltalix.www.view.FillSpaceTransform"
    }
}
