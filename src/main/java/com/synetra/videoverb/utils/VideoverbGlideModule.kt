package com.synetra.videoverb.utils

import android.content.Context
import com.bumptech.glide.d_2
import j4.a_2
import l4.f_2
import o4.b_2
import v3.e_2

class VideoverbGlideModule : a_2() {
    /**
     * Truncating milliseconds to Short wraps, so this value repeats every 65,536 ms.
     */
    override fun a(context: Context, builder: d_2) {
        // Request options with a time-based signature; the builder is left unchanged
        f_2().g(e_2.a).s(b_2(System.currentTimeMillis().toShort()))
    }
}
