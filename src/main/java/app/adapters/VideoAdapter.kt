/*
 * Shows VideoFile items in a RecyclerView through data binding. Row views are inflated from
 * list_item_video into VideoViewHolder. Each bind sets the holder's videoFile, a click listener
 * and the view tag. VideoDiffCallback decides which list changes become row updates.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.synetra.videoverb.R
import com.synetra.videoverb.data.VideoFile

import ui.binding.VideoItemBinding

class VideoAdapter : ListAdapter<VideoFile, RecyclerView.ViewHolder>(VideoDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<VideoItemBinding>(
            LayoutInflater.from(parent.context),
            R.layout.list_item_video,
            parent,
            false
        )
        return VideoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always works, because onCreateViewHolder only ever makes VideoViewHolder.
        val viewHolder = holder as VideoViewHolder
        val item = getItem(position)
        viewHolder.bind(item)
        // A new listener is attached on every bind, so a recycled row never keeps the previous
        // item's listener.
        viewHolder.binding.root.setOnClickListener(VideoClickListener(item, viewHolder.binding))
        // The tag holds the bound VideoFile, so code that only has the view can find its item.
        viewHolder.itemView.tag = item
    }

    class VideoViewHolder(val binding: VideoItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: VideoFile) {
            binding.videoFile = item
        }

        companion object {
            const val VIEW_TYPE = 0
        }
    }
}
