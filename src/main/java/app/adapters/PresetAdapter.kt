/*
 * Adapts a list of Preset items for LoopingPagerAdapter, showing each preset's title in an
 * inflated list_item_reverb_preset row.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.synetra.videoverb.R
import com.synetra.videoverb.data.Preset

import com.synetra.videoverb.ui.utils.LoopingPagerAdapter

/**
 * The same list goes to both the superclass and presets, so bindView must get positions that are
 * valid indexes into it.
 */
class PresetAdapter(val presets: List<Preset>, val context: Context) : LoopingPagerAdapter<Preset>(presets, true) {

    /**
     * Passing false as the last argument inflates the row without attaching it to parent, so the
     * pager can add it itself.
     */
    override fun inflateView(viewType: Int, parent: ViewGroup?, listPosition: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.list_item_reverb_preset, parent, false)
    }

    override fun bindView(convertView: View, position: Int, viewType: Int) {
        // Throws IndexOutOfBoundsException if position is outside presets.
        val item = presets[position]
        convertView.findViewById<TextView>(R.id.filterTitleTextView).text = item.title
    }

}
