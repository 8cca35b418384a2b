/*
 * Shows the videos as RecyclerView rows, with list changes computed by VideoDiffCallback. Each row
 * is inflated through data binding and bound to its VideoFile. A tap forwards the tapped view and
 * its item to clickListener.
 */
package videolist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import app.adapters.VideoAdapter.VideoViewHolder
import app.adapters.VideoDiffCallback
import com.synetra.videoverb.R
import com.synetra.videoverb.data.VideoFile
import ui.binding.VideoItemBinding

/**
 * The videos as list_item_video rows; a tap goes to clickListener.
 */
class VideoListAdapter(private val clickListener: VideoClickListener) : ListAdapter<VideoFile, VideoViewHolder>(VideoDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder =
        VideoViewHolder(DataBindingUtil.inflate<VideoItemBinding>(LayoutInflater.from(parent.context), R.layout.list_item_video, parent, false))

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // The listener is replaced on every bind, so a recycled row always opens the item it
        // currently shows.
        holder.binding.root.setOnClickListener { clickListener.onClick(it, item) }
    }
}
