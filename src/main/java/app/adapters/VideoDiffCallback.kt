/*
 * Tells DiffUtil that two VideoFiles are the same item when their uris match, and unchanged when
 * they are equal.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil

import com.synetra.videoverb.data.VideoFile

class VideoDiffCallback : DiffUtil.ItemCallback<VideoFile>() {
    override fun areItemsTheSame(oldItem: VideoFile, newItem: VideoFile): Boolean {
        return oldItem.uri == newItem.uri
    }

    override fun areContentsTheSame(oldItem: VideoFile, newItem: VideoFile): Boolean {
        return oldItem == newItem
    }
}
