package com.synetra.videoverb.viewModels

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.MediaStore
import androidx.lifecycle.o0_2
import androidx.lifecycle.y_2
import com.synetra.videoverb.data.VideoFile
import ed.a_2
import ed.b_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.VideoContentObserver

class VideoListViewModel : o0_2(), a_2 {
    val videoFiles = y_2<List<VideoFile>>()
    private var observer: ContentObserver? = null
    private val context: Context by lazy<Context>(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Context is resolved from the dependency container's scope
        val component: a_2 = this
        (if (component is b_2) component.a() else component.i().a.d).b(Context::class, null, null)
    }

    /**
     * Reading the resolver during construction forces the lazy context to resolve right away.
     */
    val contentResolver: ContentResolver = context.contentResolver

    /**
     * Unregisters the observer if one was registered; otherwise nothing happens.
     */
    override fun d() {
        observer?.let {
            context.contentResolver.unregisterContentObserver(it)
        }
    }

    companion object {
        @JvmStatic
        suspend fun queryVideoFiles(model: VideoListViewModel): MutableList<VideoFile> {
            model.run {
                val data: MutableList<VideoFile> = mutableListOf()
                // The MediaStore query runs on the IO dispatcher and fills data before it is
                // returned.
                withContext(Dispatchers.IO) {
                    context.loadVideosInto(data)
                }
                return data
            }
        }
    }

    fun loadVideoFiles() {
        m7.d_2.f(this).launch {
            val data = queryVideoFiles(this@VideoListViewModel)
            // LiveData is set on the main dispatcher after the query completes.
            withContext(Dispatchers.Main) { videoFiles.k(data) }

            // The observer calls loadVideoFiles on every change, so it is registered once; later
            // reloads reuse it.
            if (observer == null) {
                val contentObserver = VideoContentObserver({ loadVideoFiles() }, Handler())
                // Watches the internal video collection including descendant URIs (true), so
                // changes under it also trigger a reload.
                context.contentResolver.registerContentObserver(
                    MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                    true,
                    contentObserver
                )
                observer = contentObserver
            }
        }
    }
}
