/*
 * Holds LiveData state for custom reverb, preset reverb and custom delay, loaded from
 * EffectPreferences at construction, and pushes changes to the Reverb engine. In
 * setAudioEffectEnabled, turning on one reverb kind switches the other off in state, and the
 * engine's reverb is disabled whenever neither is on. Engine calls happen only when
 * reverb.initialized is true. In setCustomReverbParams, even the stored values change only in that
 * case. The ViewModel releases the engine in onCleared, so the engine must not be used after the
 * ViewModel is cleared.
 */
package com.synetra.videoverb.ui.reverb

import timber.log.Timber
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.synetra.videoverb.utils.CustomDelayState
import com.synetra.videoverb.utils.CustomReverbState
import com.synetra.videoverb.utils.PresetReverbState
import com.synetra.videoverb.utils.Reverb
import com.google.gson.Gson
import effects.AudioEffectType
import effects.EffectType
import effects.reverbPresets
import storage.EffectPreferences

/**
 * Централизованная логика управления аудио эффектами и конфигами
 */
class AudioEffectViewModel(
	val preferences: EffectPreferences,
	val reverb: Reverb,
) : ViewModel() {

	// === Состояния всех эффектов ===
	val customReverbState = MutableLiveData<CustomReverbState>().apply {
		value = preferences.loadCustomReverbState()
	}
	val presetReverbState = MutableLiveData<PresetReverbState>().apply {
		value = preferences.loadPresetReverbState()
	}

	val customDelayState = MutableLiveData<CustomDelayState>().apply {
		// Сохранённое состояние или значения по умолчанию
		val json = preferences.sharedPreferences.getString("custom_delay_state", null)
		// With no JSON saved under custom_delay_state, the delay starts disabled with these
		// defaults. A stored JSON that Gson parses to null throws on the !! assertion.
		setValue(
			if (json == null) CustomDelayState(false, 0.5f, 128.0f, 0.5f)
			else Gson().fromJson(json, CustomDelayState::class.java)!!
		)
	}

	// === Универсальная проверка активности ===
	fun isAudioEffectEnabled(type: AudioEffectType): Boolean = when (type) {
		AudioEffectType.CUSTOM_REVERB -> customReverbState.value!!.isEnabled
		AudioEffectType.PRESET_REVERB -> presetReverbState.value!!.isEnabled
		AudioEffectType.CUSTOM_DELAY -> customDelayState.value!!.isEnabled
	}

	// === Универсальное включение/выключение ===
	fun setAudioEffectEnabled(type: AudioEffectType, isEnabled: Boolean) {
		Timber.d("onAudioEffectChanged: type=$type, isEnabled=$isEnabled")

		when (type) {
			AudioEffectType.CUSTOM_REVERB -> {

				customReverbState.setValue(
					customReverbState.value?.copy(isEnabled = isEnabled)
				)

				if (isEnabled) {

					// Выключаем предустановку, если она была активна
					presetReverbState.setValue(
						presetReverbState.value?.copy(isEnabled = false)
					)

					// The state change above happens even when the engine is not initialized; only
					// the engine switch is skipped.
					if (reverb.initialized.get())
						reverb.setReverbEnabled(true)
				}

				// Re-sends all five current custom values to the engine, and does so on disable as
				// well as enable.
				customReverbState.value!!.apply {
					setCustomReverbParams(
						width = width,
						damp = damp,
						size = size,
						preDelay = preDelay,
						lowCut = lowCut
					)
				}
			}

			AudioEffectType.PRESET_REVERB -> {
				presetReverbState.setValue(
					presetReverbState.value?.copy(isEnabled = isEnabled)
				)

				if (isEnabled) {

					// Выключаем кастомный ревербератор, если он был активен
					customReverbState.setValue(
						customReverbState.value?.copy(isEnabled = false)
					)

					if (reverb.initialized.get())
						reverb.setReverbEnabled(true)
				}

				// Re-applies the stored preset index, which also writes the same index back into
				// presetReverbState.
				setReverbPreset(presetReverbState.value!!.preset)
			}

			AudioEffectType.CUSTOM_DELAY -> {

				customDelayState.setValue(
					customDelayState.value?.copy(isEnabled = isEnabled)
				)

				if (reverb.initialized.get()) {
					Timber.d("setEchoEnabled: $isEnabled")
					customDelayState.value!!.apply {
						reverb.setEchoEnabled(isEnabled)
						// After switching echo, the current bpm, decay and beats are pushed so the
						// engine matches the stored state.
						reverb.setEchoValues(bpm, decay, beats)
					}
				}
			}
		}


		// This check runs after every toggle, including delay toggles. For example, disabling
		// custom reverb while the preset is off leaves both false, so setReverbEnabled(false) is
		// called.
		if (!customReverbState.value!!.isEnabled &&
			!presetReverbState.value!!.isEnabled
		) {
			Timber.d("Disable reverb")
			if (reverb.initialized.get())
				reverb.setReverbEnabled(false)
		}
	}


	// === Методы управления ===

	fun setReverbPreset(index: Int) {
		Timber.d("setReverbPreset: index=$index")
		// Indexing reverbPresets happens before the state update, so an out-of-range index throws
		// and leaves the state unchanged.
		val preset = reverbPresets[index]
		presetReverbState.setValue(presetReverbState.value?.copy(preset = index))
		if (reverb.initialized.get())
			// Engine parameter slots are 1-based: width goes to slot 1, damp to 2, size to 3,
			// preDelay to 4 and lowCut to 5, the same slots setCustomReverbParams uses.
			listOf(preset.width, preset.damp, preset.size, preset.preDelay, preset.lowCut)
				.mapIndexed { i, value -> reverb.setParameter(value, i + 1) }
	}

	fun setCustomReverbParams(
		width: Float? = null,
		damp: Float? = null,
		size: Float? = null,
		preDelay: Float? = null,
		lowCut: Float? = null
	) {
		// A null argument leaves that parameter untouched. For example, setCustomReverbParams(size
		// = 0.8f) sends 0.8 to slot 3 and copies only size into the state.
		if (reverb.initialized.get()) {
			width?.let {
				reverb.setParameter(it, 0 + 1)
				customReverbState.setValue(customReverbState.value?.copy(width = it))
			}
			damp?.let {
				reverb.setParameter(it, 1 + 1)
				customReverbState.setValue(customReverbState.value?.copy(damp = it))
			}
			size?.let {
				reverb.setParameter(it, 2 + 1)
				customReverbState.setValue(customReverbState.value?.copy(size = it))
			}
			preDelay?.let {
				reverb.setParameter(it, 3 + 1)
				customReverbState.setValue(customReverbState.value?.copy(preDelay = it))
			}
			lowCut?.let {
				reverb.setParameter(it, 4 + 1)
				customReverbState.setValue(customReverbState.value?.copy(lowCut = it))
			}
		}
	}

	override fun onCleared() {
		super.onCleared()
		// Frees the engine together with the ViewModel, so the engine lives exactly as long as the
		// ViewModel.
		reverb.release()
	}

	// The player's names for the same switch (EffectType is AudioEffectType).
	fun setEffectState(type: EffectType, isEnabled: Boolean) = setAudioEffectEnabled(type, isEnabled)

	fun getEffectState(type: EffectType): Boolean = isAudioEffectEnabled(type)
}
