/*
 * Plays the chosen video muted through ExoPlayer while an injected Reverb engine produces the
 * sound, draws the audio waveform, applies reverb presets or custom slider values, and exports the
 * rendered audio through MediaMerger. onStart asks the view model for the waveform once. Each
 * onResume builds a new player at the saved position and observes the waveform and the audio path;
 * the path starts the engine with the device sample rate and buffer size. When reverbReady turns
 * true, the sliders, the waveform seek and a 100 ms polling job are wired. onPause saves the
 * position and releases the player, and all view lookups share viewCache until onDestroyView
 * clears it.
 */
package com.synetra.videoverb.ui

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.TransitionDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import com.synetra.videoverb.ui.utils.LoopingViewPager
import com.synetra.videoverb.MainActivity
import com.synetra.videoverb.R
import com.synetra.videoverb.data.MediaFile
import com.synetra.videoverb.data.Preset
import com.synetra.videoverb.utils.ProcessingMode
import com.synetra.videoverb.utils.Reverb
import com.synetra.videoverb.viewModels.PlayerViewModel
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.lukelorusso.verticalseekbar.VerticalSeekBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import rm.com.audiowave.AudioWaveView
import rm.com.audiowave.OnProgressListener
import app.adapters.PresetAdapter
import app.billing.BillingRepository
import databinding.FragmentPlayerBinding
import format.TimeFormat.formatDuration
import app.export.AppLauncher
import helpers.GallerySaver
import app.export.TrueObserver as LiveDataObserver
import app.export.OnceObserver
import app.export.Result
import logging.AppLogger
import merger.ExportType
import app.audio.extraction.MediaMerger
import payments.PurchasePreferences
import app.ui.fragments.ExportOptionsDialogFragment
import app.ui.fragments.PlayerClickListener
import app.ui.fragments.ViewStateObserver
import app.ui.fragments.PlayerFragmentArgs
import app.ui.fragments.RateUsDialogFragment
import java.io.File

/**
 * Export results come back through the three MergeListener callbacks below. Playback events are
 * handled by the anonymous listener that loadMedia registers on each new player, not by this
 * class's own listener methods.
 */
class PlayerFragment : Fragment(R.layout.fragment_player), Player.EventListener,
    MediaMerger.MergeListener {

    /**
     * Reassigned on every onResume and released in savePlayerState, so code that touches it before
     * the first onResume throws UninitializedPropertyAccessException.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var adapter: PresetAdapter
    /**
     * Holds the waveform bytes, the extracted audio path, the sample rate, reverbReady, the export
     * state and error messages that this fragment observes.
     */
    private val viewModel: PlayerViewModel by viewModel()
    /**
     * Every control reaches the engine as onValue(index, value): index 0 is the mix, and 1 to 5
     * are the five slider or preset values in list order.
     */
    val reverb: Reverb by inject()
    /**
     * videoUri is required: onStart leaves the screen when it is null. displayName is optional,
     * and startExport derives a name when it is missing.
     */
    private val args: PlayerFragmentArgs by navArgs()

    val purchaseManager: BillingRepository by inject()
    /**
     * Maps a view id to the view found under the current root; cleared in onDestroyView so a
     * recreated view never receives views from the old hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Mirrors the player's playing state from onIsPlayingChanged; onPause pauses the engine only
     * when this is true.
     */
    @JvmField var wasPlaying = false
    @JvmField var processingEnabled = true
    /**
     * Null until setupPresets runs in onResume; the pager callback reads it through getOrNull, so
     * an early or out-of-range position applies nothing.
     */
    private var presets: List<Preset>? = null
    /**
     * The window index and the position below are written by savePlayerState and read by
     * loadMedia, so a new player resumes where the released one stopped; both are 0 on the first
     * start.
     */
    private var currentWindowIndex: Int = 0
    /**
     * Set in onLoadingChanged and 0 until then. The polling loop skips while it is not positive,
     * and a waveform seek multiplies by it.
     */
    private var mediaDurationMs: Long = 0
    private var contentPositionMs: Long = 0

    // Cache last custom mix value
    private var savedMixProgress = 0

    /**
     * Cancelled in onPause and in hideExportProgress; public so that other code can hold the
     * running export job here.
     */
    @JvmField var exportJob: Job? = null
    /**
     * The waveform polling job started once the engine is ready; onDestroyView cancels it.
     */
    private var controlsJob: Job? = null

    /**
     * Returns the cached view or searches the current root, caching only non-null results so a
     * missing id is searched again next time. It returns null when there is no view, before
     * onCreateView or after onDestroyView.
     */
    fun findViewCached(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id).also { view ->
            if (view != null) {
                viewCache[id] = view
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened here so the first-run and rate-us counters are available before onViewCreated
        // reads them.
        sharedPreferences = requireContext().getSharedPreferences(
            "com.synetra.videoverb",
            Context.MODE_PRIVATE
        )
    }

    @SuppressLint("ClickableViewAccessibility", "ApplySharedPref")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The stored flag is false until the first view creation writes it just below, so both the
        // splash and the rate-us prompt depend on it being unset.
        val isFirstRun = sharedPreferences.getBoolean("player_first_run", false)
        if (!isFirstRun) {
            findViewCached(R.id.splashScreen)!!.visibility = View.VISIBLE
            findViewCached(R.id.splashScreen)!!.setOnClickListener { it.visibility = View.GONE }
            // commit writes synchronously, which is why ApplySharedPref is suppressed; the local
            // isFirstRun keeps its old value for the rest of this method.
            sharedPreferences.edit().putBoolean("player_first_run", true).commit()
        }

        val rateUsSeenTimes = sharedPreferences.getInt("rate_us_seen_times", 0)
        // Defaults to true when never stored, so a missing value does not block the prompt.
        val rateUsDeclined = sharedPreferences.getBoolean("rateUsDeclined", true)
        val isReverbPurchased = PurchasePreferences.sharedPreferences.getBoolean("reverb", false)

        if (isReverbPurchased) {
            findViewCached(R.id.buyCustomReverb)?.visibility = View.GONE
        } else {
            // Without a stored purchase, the live purchase state is observed so the buy button
            // hides as soon as a purchase arrives while the screen is open.
            purchaseManager.reverbPurchased.observe(viewLifecycleOwner, Observer { purchased ->
                if (purchased == true) {
                    findViewCached(R.id.buyCustomReverb)?.visibility = View.GONE
                }
            })
        }

        // Requires the flag that was unset at entry, fewer than two showings and rateUsDeclined.
        // For example, a first creation with a counter of 0 shows the dialog and stores 1.
        if (!isFirstRun && rateUsSeenTimes < 2 && rateUsDeclined) {
            RateUsDialogFragment().show(childFragmentManager, "RATE")
            sharedPreferences.edit().putInt("rate_us_seen_times", rateUsSeenTimes + 1).commit()
        }
        try {
            findViewCached(R.id.viewOverlay)!!.setOnClickListener(PlayerClickListener(this, 1))
            (findViewCached(R.id.buttonCompare) as Button).setOnTouchListener { v, event ->
                when (event.action) {
                    // Pressing stores the current mix and drops it to 0, and releasing restores
                    // it. CANCEL is handled too, so a gesture taken over by a parent still
                    // restores the mix; returning true consumes the events.
                    MotionEvent.ACTION_DOWN -> toggleWetMix(v, true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> toggleWetMix(v, false)
                    else -> false
                }
            }
            val reverbReady = viewModel.reverbReady
            // Everything that talks to the engine is wired only when ready is true, so no slider
            // value reaches the engine before it is set up.
            reverbReady.observeForever(LiveDataObserver(reverbReady) { ready: Boolean ->
                if (ready) {
                    (findViewCached(R.id.predelayMs) as VerticalSeekBar?)?.maxValue = 500
                    (findViewCached(R.id.lowCutHz) as VerticalSeekBar?)?.maxValue = 500

                    (findViewCached(R.id.buttonCustomPreset) as ImageView?)?.setOnClickListener {
                        PlayerClickListener(this@PlayerFragment, 4).onClick(it)
                    }
                    (findViewCached(R.id.buttonHideCustomPreset) as ImageView?)?.setOnClickListener {
                        findViewCached(R.id.customPresetControlView)?.visibility = View.GONE
                        (findViewCached(R.id.horizontalScrollView) as LoopingViewPager?)?.visibility = View.VISIBLE
                        (findViewCached(R.id.buttonCustomPreset) as ImageView?)?.visibility = View.VISIBLE
                        (findViewCached(R.id.customPresetText) as TextView?)?.visibility = View.VISIBLE
                    }
                    (findViewCached(R.id.wave) as AudioWaveView?)?.onProgressListener =
                        object : OnProgressListener {
                            override fun onStartTracking(progress: Float) {
                            }

                            override fun onStopTracking(progress: Float) {
                                // Progress is a percentage of the duration: 25f on a 200000 ms
                                // clip seeks to 50000 ms. The engine then seeks to the player's
                                // own position in ms, so both land on the same time.
                                player.seekTo((progress / 100f * mediaDurationMs).toLong())
                                reverb.seekTo(player.currentPosition.toDouble())
                            }

                            override fun onProgressChanged(progress: Float, byUser: Boolean) {
                            }
                        }

                    AppLogger.log(
                        "____ pos " + ((findViewCached(R.id.player_control_view) as PlayerControlView?) == null)
                    )
                    // Keeps the waveform in step with the playback position
                    controlsJob = CoroutineScope(Dispatchers.Main).launch {
                        while (isActive) {
                            // Skips while the duration is unknown, avoiding a division by zero;
                            // otherwise progress is a percentage, so 30000 ms of 120000 ms draws
                            // 25.
                            if (mediaDurationMs > 0) {
                                (findViewCached(R.id.wave) as AudioWaveView?)?.progress =
                                    player.currentPosition * 100f / mediaDurationMs
                            }
                            // delay is the suspension point where cancellation from onDestroyView
                            // ends the loop.
                            delay(100)
                        }
                    }

                    (findViewCached(R.id.horizontalScrollView) as LoopingViewPager?)
                        ?.onIndicatorProgress = { selectingPosition, progressPx ->
                            if (progressPx == 0f) presets?.getOrNull(selectingPosition)?.let { applyPreset(it) }
                        }
                    (findViewCached(R.id.mixSeekBar) as SeekBar?)
                        ?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                                // Maps slider progress 0 to 100 onto a mix of 0 to 1. The listener
                                // also fires on programmatic changes, so setMixProgress from
                                // presets and the compare button reaches the engine through here.
                                reverb.onValue(0, progress / 100f)
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            }

                            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            }
                        })
                    // The list order sets the engine index: width, damp and roomSize are sent as 0
                    // to 1 (progress/100), while predelayMs and lowCutHz, capped at 500 above, are
                    // sent raw. For example, roomSize at 50 sends onValue(3, 0.5f) and lowCutHz at
                    // 250 sends onValue(5, 250f).
                    listOf(
                        findViewCached(R.id.width) as VerticalSeekBar?,
                        findViewCached(R.id.damp) as VerticalSeekBar?,
                        findViewCached(R.id.roomSize) as VerticalSeekBar?,
                        findViewCached(R.id.predelayMs) as VerticalSeekBar?,
                        findViewCached(R.id.lowCutHz) as VerticalSeekBar?
                    ).forEachIndexed { index, seekBar ->
                        seekBar?.onProgressChangeListener = {
                            reverb.onValue(index + 1, if (index < 3) it / 100f else it.toFloat())
                        }
                    }
                    // The preset on show reaches the engine now that it is ready.
                    (findViewCached(R.id.horizontalScrollView) as LoopingViewPager?)?.let {
                        // The pager callback set above applies a preset only when progressPx is
                        // exactly 0, so that mid-scroll pages are skipped. This call passes 0f
                        // with the current page mapped from the looping item index to a preset
                        // index, so the visible preset is applied at once.
                        it.onIndicatorProgress?.invoke(LoopingViewPager.toRealPosition(it, it.currentItem), 0f)
                    }
                }
            })

            // An Idle state hides the export progress; the ViewStateObserver registered next
            // handles the export state as well.
            viewModel.exportState.observe(viewLifecycleOwner, Observer { result ->
                if (result is Result.Idle) {
                    hideExportProgress()
                }
            })
            viewModel.exportState.observe(viewLifecycleOwner, ViewStateObserver(this, 2))
            // Any error message is shown as a toast, and the screen is left.
            viewModel.errorMessage.observe(
                viewLifecycleOwner,
                Observer { message ->
                    showToast(message)
                    navigateBack()
                })
        } catch (e: Exception) {
            // A failure while wiring is only logged; the screen stays open with whatever was wired
            // before it.
            AppLogger.error(e)
        }

    }

    /**
     * Hides the options sheet, starts the progress bar and timer, renders the reverb to a file,
     * then hands it to MediaMerger. Results arrive through onProgress, onMergeComplete and onMergeError.
     */
    fun startExport(type: ExportType?) {
        // Slides the options sheet down before the progress bar and timer appear.
        findViewCached(R.id.export_options)
            ?.apply {
                startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.botton_down))
                visibility = View.GONE
            }
        (findViewCached(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
        (findViewCached(R.id.chronometer) as Chronometer).apply {
            visibility = View.VISIBLE
            // Setting base to now makes the chronometer count the export time from zero.
            base = SystemClock.elapsedRealtime()
            start()
        }
        val cacheDir = requireContext().externalCacheDir
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val tempFilePath = File(cacheDir!!, "result.wav")
        // The engine renders the processed audio into result.wav in the external cache, which
        // MediaMerger receives as resultAudioWaveFile.
        reverb.writeToFile(tempFilePath.path)

        args.videoUri?.let { mediaUri ->
            val mimeType: String? = requireContext().contentResolver.query(
                Uri.parse(mediaUri),
                null, null, null, null
            )?.use { cursor ->
                if (cursor.moveToNext()) {
                    // Takes the MIME type from the first row; it is null when the column is
                    // missing or there are no rows.
                    val index = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                    if (index != -1)
                        cursor.getString(index)
                    else null
                } else
                    null
            }

            // The name comes from the args, then from the DISPLAY_NAME column for content URIs,
            // then from the last path segment: a path of /a/b/clip.mp4 gives clip.mp4.
            val displayName = args.displayName ?: run {
                val uri = Uri.parse(args.videoUri!!)
                val scheme = uri.scheme
                var displayName: String? = null

                if (scheme == ContentResolver.SCHEME_CONTENT) {
                    requireContext().contentResolver.query(uri, null, null, null, null)
                        ?.use { cursor ->
                            displayName = if (cursor.moveToFirst())
                                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            else
                                null
                        }
                }
                if (displayName == null) {
                    displayName = uri.path
                    // With no slash, the whole path stays as the name.
                    val divider = displayName!!.lastIndexOf('/')
                    if (divider != -1) {
                        displayName = displayName!!.substring(divider + 1)
                    }
                }
                displayName
            }

            val mediaMerger = MediaMerger(this)
            // A null type from the caller falls back to SameAs.
            mediaMerger.exportType = type ?: ExportType.SameAs
            // Starts the merge; results arrive through onProgress, onMergeComplete and
            // onMergeError on this fragment.
            mediaMerger.execute(
                MediaFile(
                    originalFile = mediaUri,
                    resultAudioWaveFile = tempFilePath,
                    fileName = displayName,
                    mimeType = mimeType
                )
            )
        }
    }

    private fun setupPlayer() {
        try {
            // A new player is built on every onResume because onPause releases the previous one.
            player = SimpleExoPlayer.Builder(requireContext()).build()
            // The video view and the separate control view are bound to the same player instance.
            playerView = findViewCached(R.id.ep_video_view) as PlayerView
            playerView.player = player
            (findViewCached(R.id.player_control_view) as PlayerControlView).player = player
            // A null videoUri throws here, and the error is logged by the catch below.
            loadMedia(args.videoUri!!)
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    private fun loadMedia(videoUri: String) {
        val uri = videoUri.toUri()

        // The app name is passed as the user agent string for the data sources.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            requireContext(), requireContext().getString(
                R.string.app_name
            )
        )

        val extractorsFactory = DefaultExtractorsFactory()

        // A progressive source plays a single media file, read with the default extractors.
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
            .createMediaSource(uri)
        val currentPlayer = player
        currentPlayer.playWhenReady = currentPlayer.playWhenReady
        // Seeking before prepare, and preparing with resetPosition and resetState false, keeps the
        // saved window and position instead of restarting at 0.
        currentPlayer.seekTo(currentWindowIndex, contentPositionMs)
        currentPlayer.prepare(mediaSource, false, false)
        playerView.hideController()
        // The player is muted; sound is rendered by Reverb
        currentPlayer.volume = 0f
        currentPlayer.addListener(object : Player.EventListener {

            // The play button shows when ready or ended; on STATE_ENDED the engine's play time is
            // reset to zero so the sound restarts with the video.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    (findViewCached(R.id.buttonPlay) as ImageView).visibility = View.VISIBLE
                } else if (playbackState == Player.STATE_ENDED) {
                    reverb.setPlayTimeToZero()
                    (findViewCached(R.id.buttonPlay) as ImageView).visibility = View.VISIBLE
                }
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                // Before the duration is known, ExoPlayer reports a negative unset value;
                // mediaDurationMs then holds it, and the polling loop's positive check skips it.
                val durationText = formatDuration(currentPlayer.duration)
                mediaDurationMs = currentPlayer.duration
                if (durationText.length < 6) {
                    (findViewCached(R.id.mediaDuration) as TextView).text = durationText
                }
            }

            // Keeps the engine, the play button and wasPlaying in step with the player; an engine
            // error is logged and shown as a toast.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                try {
                    wasPlaying = if (isPlaying) {
                        reverb.onPlayPause(true)
                        (findViewCached(R.id.buttonPlay) as ImageView).visibility = View.GONE
                        true
                    } else {
                        reverb.onPlayPause(false)
                        (findViewCached(R.id.buttonPlay) as ImageView).visibility = View.VISIBLE
                        false
                    }
                } catch (e: Exception) {
                    AppLogger.error(e)
                    showToast(e.localizedMessage ?: getString(R.string.unknown_error))
                }
            }
        })
    }

    private fun setupPresets() {

        // Rebuilt on each onResume with localized names; the pager page index equals the list
        // index, which the pager callback uses.
        presets = listOf(
            Preset(
                getString(R.string.preset_small_room),
                "",
                0.6f,
                0.5f,
                0.5f,
                0.3f,
                0f,
                0f
            ),
            Preset(
                getString(R.string.preset_large_room),
                "",
                0.6f,
                0.5f,
                0.5f,
                0.5f,
                130f,
                0f
            ),
            Preset(
                getString(R.string.preset_arena),
                "",
                0.6f,
                0.75f,
                0.75f,
                0.66f,
                265f,
                125f
            ),
            Preset(
                getString(R.string.preset_outer_space),
                "",
                0.6f,
                1f,
                1f,
                1f,
                500f,
                265f
            )
        )

        // A new adapter replaces the pager's adapter every time this runs.
        adapter = PresetAdapter(presets!!, requireContext())
        (findViewCached(R.id.horizontalScrollView) as LoopingViewPager?)?.adapter = adapter
    }

    /**
     * Hands a preset to the engine: its mix through the mix slider (engine value 0), then
     * Preset.preset in its order as engine values 1 to 5.
     */
    private fun applyPreset(preset: Preset) {
        // A mix of 0.6f becomes progress 60, and the mix listener sends 0.6f back as engine value
        // 0. The five values go straight to the engine without moving the custom sliders.
        setMixProgress((preset.mix * 100).toInt())
        preset.preset.forEachIndexed { index, value -> reverb.onValue(index + 1, value) }
    }

    fun setMixProgress(progress: Int) {
        // The animated setProgress overload exists only from API 24; older versions set the value
        // without animation. Both paths trigger the mix listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            (findViewCached(R.id.mixSeekBar) as SeekBar).setProgress(progress, true)
        } else {
            (findViewCached(R.id.mixSeekBar) as SeekBar).progress = progress
        }

    }

    fun toggleWetMix(button: View, isActive: Boolean): Boolean {
        button.isPressed = isActive
        // onFxOff is called on both press and release.
        reverb.onFxOff()
        val drawable = ((findViewCached(R.id.iconWet) as ImageView).drawable) as TransitionDrawable
        if (isActive) {
            // Only a press overwrites the saved mix, so with a mix of 70, a press sets 0 and the
            // release restores 70.
            savedMixProgress = (findViewCached(R.id.mixSeekBar) as SeekBar).progress
            drawable.startTransition(200)
            setMixProgress(0)
        } else {
            drawable.reverseTransition(200)
            setMixProgress(savedMixProgress)
        }
        return true
    }

    fun showCustomPresetControls() {
        // update seekBars
        findViewCached(R.id.buyCustomReverb)?.visibility = View.GONE
        (findViewCached(R.id.horizontalScrollView) as LoopingViewPager).visibility = View.GONE
        (findViewCached(R.id.buttonCustomPreset) as ImageView).visibility = View.GONE
        (findViewCached(R.id.customPresetText) as TextView).visibility = View.GONE
        // The custom sliders start mid-range: 50 of 100 for the first three and 250 of the 500
        // maximum for the last two.
        listOf(
            findViewCached(R.id.width) as VerticalSeekBar,
            findViewCached(R.id.damp) as VerticalSeekBar,
            findViewCached(R.id.roomSize) as VerticalSeekBar
        )
            .forEach { it.progress = 50 }
        listOf(
            findViewCached(R.id.predelayMs) as VerticalSeekBar,
            findViewCached(R.id.lowCutHz) as VerticalSeekBar
        )
            .forEach { it.progress = 250 }
        findViewCached(R.id.customPresetControlView)!!.visibility = View.VISIBLE
    }

    /**
     * Looks up the export item in the activity toolbar's menu; a missing activity, toolbar or item
     * leaves it unchanged.
     */
    fun setExportMenuEnabled(isEnabled: Boolean) {
        try {
            (activity as MainActivity?)?.findViewById<Toolbar>(R.id.toolbar)
                ?.menu
                ?.findItem(R.id.export)
                ?.apply { this.isEnabled = isEnabled }
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    fun navigateBack() {
        // The position is saved and the player released before leaving, since onResume of this
        // screen will not rebuild it.
        savePlayerState()
        NavHostFragment.findNavController(this).navigateUp()
    }

    fun pausePlayback() {
        // The engine and the player are paused together, because the player itself is muted.
        reverb.onPlayPause(false)
        player.playWhenReady = false
    }


    /**
     * Position and window index must be read before release(). After release the player is
     * unusable until setupPlayer builds a new one in onResume.
     */
    fun savePlayerState() {
        try {
            contentPositionMs = player.contentPosition
            currentWindowIndex = player.currentWindowIndex
            player.release()
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    /**
     * Setting Idle triggers the Idle observer, which runs hideExportProgress; playback is then
     * paused and the sheet shown. The two options are wired to PlayerClickListener with codes 2
     * and 3.
     */
    private fun unlockExportOptions() {
        viewModel.exportState.value = Result.Idle
        player.playWhenReady = false
        reverb.onPlayPause(false)
        setExportOptionsVisible(true)
        (findViewCached(R.id.optionExportVideo) as ConstraintLayout).setOnClickListener(PlayerClickListener(this, 2))
        (findViewCached(R.id.optionExportAudio) as ConstraintLayout).setOnClickListener(PlayerClickListener(this, 3))
    }

    /**
     * An export purchase found by the Export gate (ViewStateObserver mode 3) opens the options.
     */
    fun proceedToExport() = unlockExportOptions()

    fun setExportOptionsVisible(isVisible: Boolean) {
        // The overlay and the sheet share one visibility, and the animation is chosen by
        // direction.
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewCached(R.id.viewOverlay)?.visibility = visibility
        (findViewCached(R.id.export_options))
            ?.apply {
                startAnimation(
                    AnimationUtils.loadAnimation(
                        requireContext(),
                        if (isVisible) R.anim.bottom_up else R.anim.botton_down
                    )
                )
            }?.also { it.visibility = visibility }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called.
            setHasOptionsMenu(true)
            val videoUri = args.videoUri
            if (videoUri == null) {
                navigateBack()
                showToast(getString(R.string.file_url_null_message))
            } else {
                // Extraction starts only when the view model has no audio path yet, so a return to
                // this screen reuses the earlier result.
                if (viewModel.audioFilePath.value == null) {
                    viewModel.loadWaveform(videoUri)
                }
            }
        } catch (e: Exception) {
            AppLogger.error(e)
            showToast(getString(R.string.exception_something_went_wrong) + e.localizedMessage)
            navigateBack()
        }
    }

    override fun onMergeError(e: Exception) {
        // The progress UI is hidden before the error is shown.
        hideExportProgress()
        showToast(e.localizedMessage ?: "Unknown error")
    }

    override fun onProgress(value: Float) {
        // value is a fraction: 0.42f shows 42 through the export_message format.
        val progress = value * 100f
        (findViewCached(R.id.mediaProcessingNotification) as TextView?)
            ?.also {
                it.text = String.format(
                    getString(R.string.export_message),
                    progress.toInt()
                )
            }
    }

    /**
     * Reverb is paused before the player is released. The waveform polling reads the player that
     * onResume builds, so it runs until the view is destroyed.
     */
    override fun onPause() {
        super.onPause()
        // The engine is paused first, while the player still exists.
        if (wasPlaying) reverb.onPlayPause(false)
        savePlayerState()
        // Cancelling the export job here stops it when the screen leaves the foreground.
        exportJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Runs before the observers below, so the player exists when engine callbacks arrive.
        setupPlayer()
        try {
            setupPresets()
            val waveform = viewModel.waveform
            // A non-empty byte array is drawn as the waveform; null or empty input leaves a flat
            // wave with a chunk height of 30.
            waveform.observeForever(OnceObserver(waveform) { values: ByteArray? ->
                if (values != null && values.isNotEmpty())
                    (findViewCached(R.id.wave) as AudioWaveView?)?.setRawData(values)
                else
                    (findViewCached(R.id.wave) as AudioWaveView?)?.chunkHeight = 30
            })
            val audioFilePath = viewModel.audioFilePath
            audioFilePath.observeForever(
                OnceObserver(audioFilePath) { absolutePath: String ->
                    val audioManager =
                        reverb.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // A sample rate from the view model takes precedence over the device's output
                    // rate.
                    val preferredOutputSampleRate: Int =
                        viewModel.sampleRate ?: run {
                            val outputSampleRateStr = audioManager.getProperty(
                                AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE
                            )
                            Integer.parseInt(outputSampleRateStr)
                        }

                    val outputFramesPerBufferStr = audioManager.getProperty(
                        AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER
                    )
                    // parseInt throws NumberFormatException when the device returns no value for
                    // the property.
                    val preferredOutputBufferSize = Integer.parseInt(outputFramesPerBufferStr)
                    // The engine starts with the chosen rate, the buffer size and the extracted
                    // audio file.
                    reverb.reverb(preferredOutputSampleRate, preferredOutputBufferSize, absolutePath)
                })

            // The back key is acted on at ACTION_UP, so one press navigates once rather than on
            // both down and up.
            requireView().setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    navigateBack()
                    true
                } else false
            }
        } catch (e: Exception) {
            AppLogger.error(e)

            // Any setup failure leaves the screen, with the message shown as a toast.
            navigateBack()
            showToast(getString(R.string.exception_something_went_wrong) + e.localizedMessage)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the polling, which reads views and the player, and drops cached views of the
        // destroyed hierarchy.
        controlsJob?.cancel()
        viewCache.clear()
    }

    fun hideExportProgress() {
        // Clears the flag, cancels the job, resets the progress UI and the overlay, and enables
        // the export menu again; it is reached from the Idle state and from onMergeError.
        processingEnabled = false
        exportJob?.cancel()
        (findViewCached(R.id.mediaProcessingNotification) as TextView?)?.text = ""
        (findViewCached(R.id.progressBar) as ProgressBar?)?.visibility = View.GONE
        findViewCached(R.id.viewOverlay)?.visibility = View.GONE
        (findViewCached(R.id.chronometer) as Chronometer?)?.visibility = View.GONE
        (findViewCached(R.id.chronometer) as Chronometer?)?.stop()
        setExportMenuEnabled(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The data binding root is returned as the view, in place of the layout given to the
        // constructor.
        return DataBindingUtil.inflate<FragmentPlayerBinding>(
            inflater,
            R.layout.fragment_player,
            container,
            false
        ).root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Playback is paused before the export options show. Without the stored premium flag, the
        // options open with the export purchase, otherwise the paywall opens (ViewStateObserver mode 3).
        return if (item.itemId == R.id.export) {
            pausePlayback()
            if (PurchasePreferences.sharedPreferences.getBoolean("premium", false)) {
                unlockExportOptions()
            } else {
                // Earlier observers from this owner are removed first, so repeated taps do not
                // stack several ViewStateObservers.
                purchaseManager.exportPurchase.value.removeObservers(viewLifecycleOwner)
                purchaseManager.exportPurchase.value.observe(
                    viewLifecycleOwner,
                    ViewStateObserver(this, 3))
            }
            true
        } else false

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.video_player_menu, menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only this request code is handled; the paywall id extra tells which purchase screen
        // returned.
        if (requestCode == 1400) {
            val paywallID: String? =
                data?.extras?.getString("com.synetra.payments.paywall_id")
            if (paywallID == "main-android-exports") {
                // The options open only if the premium flag is set now that the paywall has
                // closed.
                if (PurchasePreferences.sharedPreferences.getBoolean("premium", false)) {
                    unlockExportOptions()
                }
            } else {
                val paywallID: String? =
                    data?.extras?.getString("com.synetra.payments.paywall_id")
                if (paywallID == "main-android-reverb") {
                    val isReverbPurchased: Boolean =
                        PurchasePreferences.sharedPreferences.getBoolean("reverb", false)
                    // The buy button follows the stored reverb purchase, and a purchase opens the
                    // custom controls right away.
                    findViewCached(R.id.buyCustomReverb)?.visibility =
                        if (isReverbPurchased) View.GONE else View.VISIBLE
                    if (isReverbPurchased) {
                        showCustomPresetControls()
                    }
                }
            }
        }
    }

    fun showToast(message: String) {
        // The isAdded check avoids requireContext throwing when the fragment is detached.
        if (isAdded)
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG)
                .show()
    }

    override fun onMergeComplete(outputFile: File, type: ExportType) {
        hideExportProgress()
        // Maps the export type to the integer argument that ExportOptionsDialogFragment reads: 1
        // for SameAs and 0 for AudioOnly.
        val exportType = when (type) {
            ExportType.SameAs -> 1
            ExportType.AudioOnly -> 0
        }
        val exportOptionsModal = ExportOptionsDialogFragment()
        exportOptionsModal.arguments = bundleOf("arg_export_type" to exportType)
        exportOptionsModal.optionListener = { option ->
            when (option) {
                ProcessingMode.SAVE -> {
                    // Saving to the gallery runs on the IO dispatcher, off the main thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        GallerySaver.save(this@PlayerFragment, outputFile, type)
                    }
                }
                else -> {
                    val context = requireContext()
                    // The authority must match a FileProvider declared as the package name plus
                    // .fileprovider; the URI lets another app read the output file.
                    val uriForFile = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", outputFile)
                    when (option) {
                        // Each processing mode passes AppLauncher a URI and two package names;
                        // modes not listed do nothing.
                        ProcessingMode.VIDEO_VERB -> AppLauncher.openPackage(context, uriForFile, "com.synetra.videoverb", "com.synetra.videoverbpro")
                        ProcessingMode.AUDIO_MASTER -> AppLauncher.openPackage(context, uriForFile, "com.synetra.audiomaster", "com.synetra.audiomaster.pro")
                        ProcessingMode.AUDIO_FIX -> AppLauncher.openPackage(context, uriForFile, "com.synetra.audiofixpro", "com.synetra.audiofixpro.pro")
                        ProcessingMode.VIDEO_MASTER -> AppLauncher.openPackage(context, uriForFile, "com.synetra.videomasterpro", "com.synetra.videomasterpaid")
                        else -> {}
                    }
                }
            }
        }

        if (isAdded)
            // The dialog is shown once the screen is resumed, never after its state was saved.
            lifecycleScope.launchWhenResumed {
                exportOptionsModal.show(childFragmentManager, "VideoOptionsDialogFragment")
            }
    }

    companion object {
        /** Read, and not used, by the Java handlers in app.ui.fragments. */
        const val INITIAL_VALUE = 0
    }
}
