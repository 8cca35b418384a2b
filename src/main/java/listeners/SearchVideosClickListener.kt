/*
 * Each click calls openFilePicker on the given VideoListFragment; the clicked view itself is
 * ignored.
 */
package listeners

import android.view.View
import com.synetra.videoverb.ui.VideoListFragment

/**
 * The empty list's search button: opens the file picker.
 */
class SearchVideosClickListener(private val fragment: VideoListFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.openFilePicker()
    }
}
