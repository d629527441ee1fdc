package com.cydadex.radios.lared.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener

/**
 * Loads remote images into views through Glide. A null context falls back to the view's own.
 */
object ImageWrapper {

    /**
     * A null url clears the view (Glide shows no image for a null model).
     */
    fun load(context: Context?, url: String?, target: ImageView) {
        Glide.with(context ?: target.context)
            .load(url)
            .into(target)
    }

    /**
     * Shows the placeholder while loading and on failure, and reports the outcome to listener.
     */
    fun load(
        context: Context,
        url: String?,
        target: ImageView,
        @DrawableRes placeholder: Int,
        listener: RequestListener<Drawable>
    ) {
        Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .listener(listener)
            .into(target)
    }
}
