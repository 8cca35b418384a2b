/*
 * Loads the device's videos from the media store into videoFiles and keeps the list current. The
 * first load registers a content observer on the external video collection, and its callback runs
 * loadVideoFiles again. onCleared unregisters that observer. The query runs on the IO dispatcher
 * through the context's loadVideosInto, and the list is published on the main dispatcher.
 */
package com.synetra.videoverb.viewModels

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.synetra.videoverb.data.VideoFile
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.VideoContentObserver
import media.loadVideosInto

class VideoListViewModel : ViewModel(), KoinComponent {
    val videoFiles = MutableLiveData<List<VideoFile>>()
    private var observer: ContentObserver? = null
    private val context: Context by lazy<Context>(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Context is resolved from the dependency container's scope
        get<Context>()
    }

    /**
     * Reading contentResolver at construction forces the lazy context right away, so Koin must
     * already provide a Context when this model is created.
     */
    val contentResolver: ContentResolver = context.contentResolver

    override fun onCleared() {
        // observer stays null if loadVideoFiles never ran, and then there is nothing to
        // unregister.
        observer?.let {
            context.contentResolver.unregisterContentObserver(it)
        }
    }

    companion object {
        @JvmStatic
        suspend fun queryVideoFiles(model: VideoListViewModel): MutableList<VideoFile> {
            // run lets the body use the model's private context unqualified.
            model.run {
                val data: MutableList<VideoFile> = mutableListOf()
                withContext(Dispatchers.IO) {
                    // data is filled on the IO dispatcher and is returned only after this block
                    // completes.
                    context.loadVideosInto(data)
                }
                return data
            }
        }
    }

    fun loadVideoFiles() {
        viewModelScope.launch {
            val data = queryVideoFiles(this@VideoListViewModel)
            // LiveData.value must be set on the main thread, unlike postValue.
            withContext(Dispatchers.Main) { videoFiles.value = data }

            // Reloads triggered by the observer pass through here again, and this check stops them
            // from registering a second observer.
            if (observer == null) {
                // Handler() binds to the calling thread's looper. The lambda reruns the whole
                // load, querying again and republishing the list.
                val contentObserver = VideoContentObserver({ loadVideoFiles() }, Handler())
                // Watches the external video collection including descendant URIs (true), so
                // changes under it also trigger a reload.
                context.contentResolver.registerContentObserver(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    true,
                    contentObserver
                )
                // This is stored only after registration succeeds, so onCleared unregisters
                // exactly the registered observer.
                observer = contentObserver
            }
        }
    }
}
