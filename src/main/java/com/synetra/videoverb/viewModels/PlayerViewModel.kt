package com.synetra.videoverb.viewModels

import android.content.Context
import androidx.lifecycle.o0_2
import androidx.lifecycle.y_2
import dc.b1_2
import ed.a_2
import ed.b_2
import app.export.Result

class PlayerViewModel : o0_2(), a_2 {
    val statusText = y_2<String>()
    val errorText = y_2<String>()
    val waveformData = y_2<ByteArray?>(null)
    val isLoading = y_2<Boolean>(false)
    val exportResult = y_2<Result<Any>?>(null)
    /**
     * Resolved on first access and only once; synchronized so concurrent first reads get the same
     * instance.
     */
    private val context: Context by lazy<Context>(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Context is resolved from the dependency container's scope
        val component: a_2 = this
        (if (component is b_2) component.a() else component.i().a.d).b(Context::class, null, null)
    }
    /**
     * Stays null until assigned from outside; readers must handle null.
     */
    var scope: b1_2? = null
    var selectedIndex: Int? = null


}
