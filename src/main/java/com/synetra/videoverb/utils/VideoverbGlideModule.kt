/*
 * Sets Glide's app-wide default request options. Every request caches all data on disk and is
 * signed with the current time, truncated to a Short, taken once when the options are built.
 */
package com.synetra.videoverb.utils

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.engine.DiskCacheStrategy

class VideoverbGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Default request options with a time-based signature
        builder.setDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).signature(ObjectKey(System.currentTimeMillis().toShort())))
    }
}
