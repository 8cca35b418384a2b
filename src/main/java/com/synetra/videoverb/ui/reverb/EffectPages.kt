/*
 * Each effect page reads and writes one slice of state in the activity-scoped
 * AudioEffectViewModel, so all pages see the same values. The base class keeps the page's enable
 * switch in step with its state LiveData and forwards user toggles. Subclasses build their
 * controls in onViewCreated after calling super. Sliders hold integer progress, so fractional
 * values are multiplied by 100 on the way in and divided by 100 on the way out.
 */
package com.synetra.videoverb.ui.reverb

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.synetra.videoverb.R
import com.synetra.videoverb.utils.CustomDelayState
import effects.AudioEffectType
import effects.reverbPresets
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * The effect pages of the view-binding player. Each one shares the activity's
 * [AudioEffectViewModel]: its switch turns its effect on or off, its controls set the effect's values.
 */
abstract class EffectPageFragment(layout: Int, private val type: AudioEffectType) : Fragment(layout) {
    /**
     * Resolved through Koin against the host activity, so every page gets the same instance.
     */
    protected val effects: AudioEffectViewModel by activityViewModel()

    protected abstract val state: LiveData<*>

    protected abstract fun isEnabled(): Boolean

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val switch = view.findViewById<CompoundButton>(R.id.effectEnabled)
        // Every state emission re-reads isEnabled and sets the switch, and setting isChecked also
        // fires the change listener below.
        state.observe(viewLifecycleOwner) { switch.isChecked = isEnabled() }
        // The comparison stops that echo. When the change came from the observer, checked already
        // equals isEnabled, so setAudioEffectEnabled runs only for real user toggles.
        switch.setOnCheckedChangeListener { _, checked ->
            if (checked != isEnabled()) effects.setAudioEffectEnabled(type, checked)
        }
    }

    /** Shows [value] on the slider [id] and hands each move by the user to [onChange]. */
    protected fun View.slider(id: Int, value: Int, onChange: (Int) -> Unit) {
        findViewById<SeekBar>(id).apply {
            // Progress is set before the listener is attached, and onChange also requires
            // fromUser. So neither the initial value nor a programmatic move writes back to the
            // view model.
            progress = value
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) onChange(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }
}

/** Width, damp and size in hundredths; pre-delay in ms and low cut in Hz. */
class CustomReverbFragment : EffectPageFragment(R.layout.effect_custom_reverb, AudioEffectType.CUSTOM_REVERB) {
    override val state get() = effects.customReverbState

    override fun isEnabled() = effects.customReverbState.value!!.isEnabled

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values are read once here: later state changes update the switch but not these sliders.
        // The !! requires customReverbState to hold a value before the page's view is created.
        val values = effects.customReverbState.value!!
        // Example: a width of 0.75 shows as 75, and dragging to 40 sends width = 0.4f. Pre-delay
        // and low cut pass through unscaled.
        view.slider(R.id.width, (values.width * 100).toInt()) { effects.setCustomReverbParams(width = it / 100f) }
        view.slider(R.id.damp, (values.damp * 100).toInt()) { effects.setCustomReverbParams(damp = it / 100f) }
        view.slider(R.id.size, (values.size * 100).toInt()) { effects.setCustomReverbParams(size = it / 100f) }
        view.slider(R.id.preDelay, values.preDelay.toInt()) { effects.setCustomReverbParams(preDelay = it.toFloat()) }
        view.slider(R.id.lowCut, values.lowCut.toInt()) { effects.setCustomReverbParams(lowCut = it.toFloat()) }
    }
}

/** One radio button per built-in preset. */
class PresetReverbFragment : EffectPageFragment(R.layout.effect_preset_reverb, AudioEffectType.PRESET_REVERB) {
    override val state get() = effects.presetReverbState

    override fun isEnabled() = effects.presetReverbState.value!!.isEnabled

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val group = view.findViewById<RadioGroup>(R.id.presets)
        reverbPresets.forEachIndexed { index, preset ->
            group.addView(RadioButton(requireContext()).apply {
                // A generated id lets the RadioGroup track which button is checked, since these
                // buttons come from no layout.
                id = View.generateViewId()
                setText(preset.title)
                // Only the button whose index matches the stored preset starts checked. A click
                // sends its index to setReverbPreset.
                isChecked = index == effects.presetReverbState.value!!.preset
                setOnClickListener { effects.setReverbPreset(index) }
            })
        }
    }
}

/** Tempo in BPM; beats and decay in hundredths. */
class CustomDelayFragment : EffectPageFragment(R.layout.effect_custom_delay, AudioEffectType.CUSTOM_DELAY) {
    override val state get() = effects.customDelayState

    override fun isEnabled() = effects.customDelayState.value!!.isEnabled

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val values = effects.customDelayState.value!!
        view.slider(R.id.bpm, values.bpm.toInt()) { update { copy(bpm = it.toFloat()) } }
        view.slider(R.id.beats, (values.beats * 100).toInt()) { update { copy(beats = it / 100f) } }
        view.slider(R.id.decay, (values.decay * 100).toInt()) { update { copy(decay = it / 100f) } }
    }

    // The view model sends the delay's values to the engine when the effect is set.
    private fun update(change: CustomDelayState.() -> CustomDelayState) {
        // Applies change to a copy of the current state; for example, the bpm slider at 120 gives
        // copy(bpm = 120f). The new state is stored first, then the current enabled flag is passed
        // on unchanged.
        val values = effects.customDelayState.value!!.change()
        effects.customDelayState.value = values
        effects.setAudioEffectEnabled(AudioEffectType.CUSTOM_DELAY, values.isEnabled)
    }
}
