package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.synetra.videoverb.R
import com.synetra.videoverb.data.Preset

import q3.a_2

class PresetAdapter(val presets: MutableList<Preset>, val context: Context) : a_2<Preset>(presets, true) {

    override fun h(position: Int, parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.list_item_reverb_preset, parent, false)
    }

    override fun f(convertView: View, position: Int, viewType: Int) {
        val item = presets[position]
        convertView.findViewById<TextView>(R.id.filterTitleTextView).text = item.title
    }

}
