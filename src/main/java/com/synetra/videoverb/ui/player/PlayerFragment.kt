/*
 * Plays a picked media file in an ExoPlayer view with the player muted, while a reverb engine
 * renders the sound, and lets the user export the processed audio alone or merged back into the
 * video. In onCreate the content URI's metadata is read into fileInfo, and onResume asks
 * PlayerViewModel to load the waveform and the decoded audio file. The one-shot observers in
 * onStart then draw the waveform, initialize the effect engine and build the player.
 * playbackPosition and wasPlaying carry playback across onStop, which releases the player and
 * stores effect states as JSON. Exporting passes a premium check, an options overlay, a cached WAV
 * from reverb.writeToFile and MediaMerger, whose callbacks post Result values to exportState, and
 * the observer of exportState drives the overlay, progress and menu state.
 */
package com.synetra.videoverb.ui.player

import adapters.EffectsPagerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.DatabaseUtils
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.MimeTypeMap
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import billing.BillingManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.synetra.media.FileInfo
import com.synetra.media.MediaFileResult
import com.synetra.payments.ui.PaywallActivity
import com.synetra.payments.ui.PaywallProxyActivity
import com.synetra.videoverb.MainActivity
import com.synetra.videoverb.R
import com.synetra.videoverb.databinding.FragmentPlayerBinding
import com.synetra.videoverb.ui.reverb.AudioEffectViewModel
import com.synetra.videoverb.utils.Reverb
import com.synetra.videoverb.viewModels.PlayerViewModel
import app.export.Result
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.gson.Gson
import common.observeOnce
import effects.EffectType
import export.ExportConfig
import formatting.toUITime
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import merger.MediaMerger
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import playback.ExportDialog
import playback.PlayerFragmentArgs
import preferences.AppPreferences
import rating.RateDialog
import rm.com.audiowave.OnProgressListener
import timber.log.Timber

class PlayerFragment : Fragment(R.layout.fragment_player), Player.EventListener {

    private val binding: FragmentPlayerBinding by viewBinding(FragmentPlayerBinding::bind)

    /**
     * Assigned only inside the audioFile observer in onStart, so any access before the first audio
     * result throws; savePlaybackState catches that case.
     */
    private lateinit var player: SimpleExoPlayer

    private val playerViewModel: PlayerViewModel by viewModel()

    /**
     * Scoped to the activity through Koin, so effect states live beyond this fragment's view and
     * are read back by the tab observers and onStop.
     */
    private val audioEffectViewModel: AudioEffectViewModel by activityViewModel()
    /**
     * Resolved from Koin on first use; every play, pause, seek, stop and export write in this
     * screen goes through this instance.
     */
    private val reverb: Reverb by lazy { get() }

    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Set when exportState becomes Loading; cancelled on Success, Error, Idle and in onStop.
     */
    private var exportJob: Job? = null
    /**
     * Set by preparePlayer and cancelled in onStop so the polling loop stops reading a released
     * player.
     */
    private var waveformJob: Job? = null

    private val navArgs: PlayerFragmentArgs by navArgs()

    /**
     * Updated by onIsPlayingChanged and savePlaybackState; preparePlayer copies it into
     * playWhenReady, and the export paths use it to decide whether to pause first.
     */
    private var wasPlaying = false

    /**
     * Player position in milliseconds captured by savePlaybackState; 0 means preparePlayer does
     * not seek.
     */
    private var playbackPosition = 0L

    /**
     * While true, a tap on the export overlay background does not close it; set false by
     * resetExportState and the Success branch, true by ExportConfigHandler.
     */
    private var exporting: Boolean = true


    /**
     * ViewPager page index, 0 to 2, matching the three tab views; restored from the "currentTab"
     * key of saved state.
     */
    private var currentTab: Int = 1

    private val billingViewModel: BillingManager by lazy { get() }
    /**
     * Null when there is no input URI or the metadata query fails; its duration scales waveform
     * seeks and its sample rate is a fallback for the effect engine.
     */
    private var fileInfo: FileInfo? = null



    /**
     * requireContext throws once the fragment is detached, so late callbacks are dropped here.
     */
    private fun showToast(message: String) {
        if (!isAdded) {
            return
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    /**
     * Receives the paywall opened by onOptionsItemSelected with the same request code 1400.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1400) {

            val value = data?.extras?.getString("com.synetra.payments.paywall_id")

            // Export options open only when the paywall id that comes back matches the one sent
            // and the premium flag is now set; any other outcome leaves the screen as it was.
            if (value == "main-android-v2" &&
                AppPreferences.sharedPreferences.getBoolean("premium", false)
            ) {
                showExportOptions()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Private store for the first-run hint flag and the rate dialog counter read in
        // onViewCreated.
        sharedPreferences = requireContext().getSharedPreferences(
            "com.synetra.videoverb",
            Context.MODE_PRIVATE
        )

        // Runs synchronously during onCreate, so the content query and metadata reads happen
        // before the view exists.
        fileInfo = navArgs.inputUri?.toUri()?.let { fileUri ->
            requireContext().getFileInfoFromUri(fileUri)
        }
    }

    /**
     * Collects name, size, type and media metadata of the content behind [uri].
     * Returns null when the content can't be queried or read.
     */
    private fun Context.getFileInfoFromUri(uri: Uri): FileInfo? {
        Timber.d("Get file info: $uri")
        // A null cursor yields null; use closes the cursor on every path out of the block.
        val cursor = contentResolver.query(uri, null, null, null, null) ?: return null
        return cursor.use {
            val retriever = MediaMetadataRetriever()
            try {
                Timber.d(DatabaseUtils.dumpCursorToString(cursor))
                // getColumnIndex gives -1 for an absent column; name and size are read without
                // that check, so a missing column, or an empty cursor, throws into the outer catch
                // and the result is null.
                val nameIndex = cursor.getColumnIndex("_display_name")
                val sizeIndex = cursor.getColumnIndex("_size")
                val durationIndex = cursor.getColumnIndex("duration")
                val mimeTypeIndex = cursor.getColumnIndex("mime_type")
                val dataIndex = cursor.getColumnIndex("_data")
                cursor.moveToFirst()

                var name: String? = cursor.getString(nameIndex)
                val size = cursor.getLong(sizeIndex)
                // 0 here means the duration is taken from the retriever below.
                var duration = if (durationIndex != -1) cursor.getLong(durationIndex) else 0L

                // Fall back to the file name of the data path
                if (name.isNullOrEmpty() && dataIndex != -1) {
                    val path = cursor.getString(dataIndex)
                    if (!path.isNullOrEmpty()) {
                        name = path.substringAfterLast("/")
                    }
                }

                val columnMimeType = if (mimeTypeIndex != -1) cursor.getString(mimeTypeIndex) else null
                // Mime type order: cursor column, then the content resolver, then the retriever
                // further down.
                var mimeType: String? = columnMimeType ?: contentResolver.getType(uri)
                // substringAfterLast returns the whole string when there is no dot, so "clip.mov"
                // gives "mov" but "clip" gives "clip".
                val extension = if (name != null) {
                    name.substringAfterLast(".")
                } else {
                    MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(mimeType ?: contentResolver.getType(uri))
                }

                // A retriever failure is only logged so the values already taken from the cursor
                // can still produce a result.
                try {
                    retriever.setDataSource(this, uri)
                } catch (e: Exception) {
                    Timber.e(e)
                }
                if (mimeType == null) {
                    mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                }
                if (duration == 0L) {
                    // A non-numeric duration string makes toLong throw, which ends in the outer
                    // catch and a null result.
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?.toLong() ?: 0L
                }

                // METADATA_KEY_SAMPLERATE exists only from API 31, so older devices start at 0 and
                // fall to the extractor below.
                var sampleRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE)?.toInt() ?: 0
                } else {
                    0
                }
                // -1 marks an unknown bitrate.
                val bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                    ?.toInt() ?: -1

                // Older platforms don't report the sample rate, read it from the first track
                if (sampleRate == 0) {
                    // Only track 0 is inspected; if it has no "sample-rate" key the rate stays 0,
                    // and an IOException while opening gives 48000 instead.
                    val extractor = MediaExtractor()
                    sampleRate = try {
                        extractor.setDataSource(this, uri, emptyMap())
                        val trackFormat = extractor.getTrackFormat(0)
                        if (trackFormat.containsKey("sample-rate")) {
                            trackFormat.getInteger("sample-rate")
                        } else {
                            0
                        }
                    } catch (e: IOException) {
                        Timber.e(e)
                        48000
                    } finally {
                        // Released in finally so the extractor is freed whether reading succeeded
                        // or not.
                        extractor.release()
                    }
                }

                val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    ?.toInt() ?: 0
                val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    ?.toInt() ?: 0
                val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    ?.toInt() ?: 0

                // Rotated videos swap their dimensions
                val firstDimension: Int
                val secondDimension: Int
                // With 1920x1080 and rotation 90, firstDimension is 1920 and secondDimension 1080;
                // with rotation 0 they become 1080 and 1920.
                if (rotation != 90 && rotation != 270) {
                    firstDimension = videoHeight
                    secondDimension = videoWidth
                } else {
                    firstDimension = videoWidth
                    secondDimension = videoHeight
                }

                // Empty values are replaced: name by "video_" plus the current millis and ".mp4",
                // extension by "mp4", mime type by "video/mp4".
                FileInfo(
                    uri.toString(),
                    if (!name.isNullOrEmpty()) name else "video_${System.currentTimeMillis()}.mp4",
                    if (!extension.isNullOrEmpty()) extension else "mp4",
                    if (!mimeType.isNullOrEmpty()) mimeType else "video/mp4",
                    size,
                    duration,
                    sampleRate,
                    bitrate,
                    rotation,
                    firstDimension,
                    secondDimension
                )
            } catch (e: Exception) {
                Timber.e(e)
                null
            } finally {
                // Runs after the value above is built or the catch returns null, so the retriever
                // is released on every path.
                retriever.release()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_player, menu)
    }

    /**
     * Export pauses playback first, then goes straight to the options for premium users or waits
     * on the billing purchase state.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_export -> {
                if (wasPlaying) {
                    reverb.onPlayPause(false)
                    player.playWhenReady = false
                }

                if (AppPreferences.sharedPreferences.getBoolean("premium", false)) {
                    showExportOptions()
                } else {

                    // Clearing earlier observers keeps repeated taps from stacking callbacks that
                    // would each open the options or the paywall; the one left registered reacts
                    // to every later purchase state change too.
                    billingViewModel.purchaseState.removeObservers(viewLifecycleOwner)
                    billingViewModel.purchaseState.observe(viewLifecycleOwner) { state ->
                        if (state != null && state.isPremium) {
                            showExportOptions()
                        } else {
                            // No purchase found, open the paywall
                            val arguments = bundleOf(
                                "com.synetra.payments.paywall_id" to "main-android-v2"
                            )
                            val paywallClass =
                                if (arguments.getBoolean("com.synetra.payments.paywall_invisible")) {
                                    PaywallProxyActivity::class.java
                                } else {
                                    PaywallActivity::class.java
                                }
                            val intent = Intent(requireContext(), paywallClass)
                            intent.putExtras(arguments)
                            // The outcome comes back through onActivityResult with request code
                            // 1400.
                            startActivityForResult(intent, 1400)
                        }
                    }
                }
                true
            }

            else -> false
        }
    }

    override fun onStart() {
        super.onStart()
        // An empty or null waveform leaves the view with a fixed chunk height of 30 instead of raw
        // data.
        playerViewModel.waveform.observeOnce { waveForm ->
            if (waveForm != null && waveForm.isNotEmpty()) {
                binding.wave.setRawData(waveForm)
            } else {
                binding.wave.chunkHeight = 30
            }
        }
        playerViewModel.audioFile.observeOnce { result ->
            val absolutePath = result.file.absolutePath
            // Sample rate order: the decoded result, then fileInfo, then 0; a result with no rate
            // and fileInfo at 44100 gives 44100.
            val sampleRate = result.sampleRate ?: fileInfo?.sampleRate ?: 0

            val effectsReverb = audioEffectViewModel.reverb
            // The engine is fed the decoded file path; the mix and effect states below apply only
            // when init set the initialized flag.
            effectsReverb.init(sampleRate, absolutePath)
            if (effectsReverb.initialized.get()) {
                // Mix comes from the stored "reverb_mix" value, 0.6 when none is stored.
                effectsReverb.setMix(
                    audioEffectViewModel.preferences.sharedPreferences.getFloat("reverb_mix", 0.6f),
                    0
                )
                // Each effect state is passed back to setEffectState with its own current value
                // right after init, so whatever that setter applies runs against the new engine.
                audioEffectViewModel.setEffectState(
                    EffectType.CUSTOM_REVERB,
                    audioEffectViewModel.getEffectState(EffectType.CUSTOM_REVERB)
                )
                audioEffectViewModel.setEffectState(
                    EffectType.PRESET_REVERB,
                    audioEffectViewModel.getEffectState(EffectType.PRESET_REVERB)
                )
                audioEffectViewModel.setEffectState(
                    EffectType.CUSTOM_DELAY,
                    audioEffectViewModel.getEffectState(EffectType.CUSTOM_DELAY)
                )
            }

            try {
                // A new player is built every time the audio result is delivered, since onStop
                // releases the previous one.
                player = SimpleExoPlayer.Builder(requireContext()).build()
                binding.playerView.player = player
                binding.playerView.useController = false
                val overlayFrameLayout = binding.playerView.overlayFrameLayout

                // Toggling playWhenReady triggers onIsPlayingChanged in the listener added by
                // preparePlayer, which switches the effect engine and the play icon.
                overlayFrameLayout?.setOnClickListener {
                    player.playWhenReady = !player.playWhenReady
                }
                // A missing URI throws here and is only logged by the catch; onResume handles the
                // null case by leaving the screen.
                preparePlayer(navArgs.inputUri!!)

            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val inputUri = navArgs.inputUri

        // Loading starts only when no audio result is held yet, so returning to the screen reuses
        // the loaded data; it runs on IO in viewModelScope, which outlives this fragment.
        if (inputUri != null) {
            val fileResult = playerViewModel.audioFile.value

            if (fileResult == null) {
                playerViewModel.viewModelScope.launch(Dispatchers.IO) {
                    playerViewModel.loadAudioWaveAndInfo(inputUri)
                }
            }
        } else {
            // Without an input URI the screen captures playback state, navigates back and reports
            // the read error.
            savePlaybackState()
            findNavController().navigateUp()
            showToast(getString(R.string.error_cant_read_data_from_file))
        }
    }

    /**
     * Order matters: the engine is paused, savePlaybackState reads position and play state before
     * releasing the player, then the engine and both jobs are stopped.
     */
    override fun onStop() {
        super.onStop()
        if (wasPlaying) {
            reverb.onPlayPause(false)
        }

        savePlaybackState()

        reverb.stop()

        exportJob?.cancel()
        waveformJob?.cancel()

        // The three effect states are stored as Gson JSON under "custom_reverb_state",
        // "reverb_preset_state" and "custom_delay_state".
        val effectPreferences = audioEffectViewModel.preferences.sharedPreferences

        // Each effect state must already hold a value, or !! throws during stop.
        val customReverbState = audioEffectViewModel.customReverbState.value!!
        effectPreferences.edit().putString("custom_reverb_state", Gson().toJson(customReverbState))
            .apply()

        val presetReverbState = audioEffectViewModel.presetReverbState.value!!
        effectPreferences.edit().putString("reverb_preset_state", Gson().toJson(presetReverbState))
            .apply()

        val customDelayState = audioEffectViewModel.customDelayState.value!!
        effectPreferences.edit().putString("custom_delay_state", Gson().toJson(customDelayState))
            .apply()

    }

    @SuppressLint("ClickableViewAccessibility", "ApplySharedPref")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        savedInstanceState?.let {
            currentTab = savedInstanceState.getInt("currentTab", 1)
        }

        // The flag is read before being committed true, so the hint appears only while it was
        // still unset; commit writes synchronously, which is what the ApplySharedPref suppression
        // covers.
        val isFirstRunDone = sharedPreferences.getBoolean("first_run", false)
        if (!isFirstRunDone) {
            binding.firstRunHint.root.visibility = View.VISIBLE
            binding.firstRunHint.root.setOnClickListener {
                binding.firstRunHint.root.visibility = View.GONE
            }
            sharedPreferences.edit().putBoolean("first_run", true).commit()
        }


        val seenTimes: Int = sharedPreferences.getInt("rate_us_seen_times", 0)
        val isReviewNeedDeclined = sharedPreferences.getBoolean("rateUsDeclined", true)
        // Since first_run is committed just above, the rate dialog can show only when the view is
        // created with that flag still unset, and each showing raises the counter by one.
        if (!isFirstRunDone && seenTimes < 2 && isReviewNeedDeclined) {
            RateDialog()
                .show(parentFragmentManager, "RATE")
            sharedPreferences
                .edit()
                .putInt("rate_us_seen_times", seenTimes + 1)
                .commit()
        }


        // Swiping is disabled so only the three tab views change pages; offscreenPageLimit 2 keeps
        // all three pages alive from any position.
        binding.viewPager.apply {
            adapter = EffectsPagerAdapter(
                childFragmentManager,
                lifecycle,
                1
            )
            isUserInputEnabled = false
            offscreenPageLimit = 2
        }
        // Restores the saved tab without a scroll animation.
        binding.viewPager.setCurrentItem(currentTab, false)
        binding.tabCustomReverb.setOnClickListener {
            currentTab = 0
            binding.viewPager.currentItem = 0
        }
        binding.tabPresetReverb.setOnClickListener {
            currentTab = 1
            binding.viewPager.currentItem = 1
        }
        binding.tabCustomDelay.setOnClickListener {
            currentTab = 2
            binding.viewPager.currentItem = 2
        }


        // Tab indexes here match the array order in updateTabIcon: 0 custom reverb, 1 preset
        // reverb, 2 custom delay.
        audioEffectViewModel.customReverbState.observe(viewLifecycleOwner) { state ->
            updateTabIcon(0, state.isEnabled)
        }

        audioEffectViewModel.presetReverbState.observe(viewLifecycleOwner) { state ->
            updateTabIcon(1, state.isEnabled)
        }

        audioEffectViewModel.customDelayState.observe(viewLifecycleOwner) { state ->
            updateTabIcon(2, state.isEnabled)
        }

        // The overlay background closes the options only when no export is running.
        binding.exportLayout.root.setOnClickListener {
            if (!exporting) {
                setOverlayVisible(false)
            }
        }

        // Seek controls are wired only once the view model reports ready; the waveform and the
        // seek bar both use a 0 to 100 scale.
        playerViewModel.isReady.observeOnce { isReady ->
            if (isReady) {
                binding.wave.onProgressListener = object : OnProgressListener {

                    override fun onStartTracking(progress: Float) {
                    }

                    override fun onStopTracking(progress: Float) {
                        // Converts percent to milliseconds: progress 25 with a 200000 ms duration
                        // seeks to 50000 ms, and a null fileInfo makes every seek go to 0.
                        val position = (progress / 100 * (fileInfo?.duration ?: 0L)).toLong()
                        player.seekTo(position)
                        reverb.seekToAndStop(position.toDouble())
                    }

                    override fun onProgressChanged(progress: Float, byUser: Boolean) {
                        // Mirrors waveform progress into the seek bar, whose user changes flow
                        // back into the waveform below.
                        binding.seekLayout.seekBar.progress = progress.toInt()
                    }
                }
                binding.seekLayout.seekBar.setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {


                        override fun onProgressChanged(
                            seekBar: SeekBar?,
                            progress: Int,
                            fromUser: Boolean
                        ) {
                            if (fromUser) {
                                binding.wave.progress = progress.toFloat()
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        }

                    }
                )


            }
        }

        // Export states: InProgress shows a percent, Success and Error close the overlay and
        // re-enable the menu, Loading starts the progress view, Idle cancels the job, and null
        // means nothing has been posted yet.
        playerViewModel.exportState.observe(viewLifecycleOwner) { exportStatus ->
            when (exportStatus) {
                is Result.InProgress<*> -> {
                    binding.exportLayout.root.visibility = View.VISIBLE
                    binding.exportLayout.progressBar.visibility = View.VISIBLE
                    exportStatus.progress?.let { progress ->
                        val percent = (progress.toFloat() * 100).toInt()
                        binding.exportLayout.progressText.text =
                            String.format(getString(R.string.format_exporting), percent)
                    }
                }

                is Result.Success<*> -> {
                    exporting = false
                    exportJob?.cancel()
                    binding.exportLayout.progressText.text = ""
                    binding.exportLayout.progressBar.visibility = View.GONE
                    binding.exportLayout.root.visibility = View.GONE
                    setExportMenuEnabled(true)
                }

                is Result.Error -> {
                    exportJob?.cancel()
                    exportStatus.error?.takeIf { it.isNotEmpty() }?.also {
                        showToast(it)
                    }
                    // The reset touches views, so it runs on the main dispatcher.
                    CoroutineScope(Dispatchers.Main).launch {
                        resetExportState()
                    }
                }

                is Result.Loading -> exportJob = CoroutineScope(Dispatchers.Main).launch {
                    showExportProgress()
                }
                is Result.Idle -> exportJob?.cancel()
                null -> Unit // nothing started yet
            }
        }

        // Any non-empty error shows the generic save-failure text rather than the error itself,
        // then releases the player and leaves the screen.
        playerViewModel.error.observe(viewLifecycleOwner) { error ->
            error?.takeIf { it.isNotEmpty() }?.let {
                showToast(getString(R.string.a2_err_failed_to_save_file))
                savePlaybackState()

                findNavController().navigateUp()
            }
        }
    }

    /**
     * The overlay root switches visibility at once; only the options panel fades.
     */
    private fun setOverlayVisible(visible: Boolean) {
        binding.exportLayout.root.visibility = if (visible) View.VISIBLE else View.GONE
        binding.exportLayout.exportOptions.root.startAnimation(
            AnimationUtils.loadAnimation(
                requireContext(),
                when (visible) {
                    true -> R.anim.fade_in
                    false -> R.anim.fade_out
                }
            )
        )
        binding.exportLayout.exportOptions.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Swaps the options panel for a progress bar and a chronometer counted from now, so it shows
     * elapsed export time.
     */
    private fun showExportProgress() {
        binding.exportLayout.exportOptions.root.apply {
            startAnimation(
                AnimationUtils.loadAnimation(
                    requireContext(),
                    R.anim.fade_out
                )
            )
            visibility = View.GONE
        }
        binding.exportLayout.apply {
            progressBar.visibility = View.VISIBLE
            chronometer.apply {
                visibility = View.VISIBLE
                base = SystemClock.elapsedRealtime()
                start()
            }
        }
    }

    /**
     * Writes the engine output to a fixed cache file, replaced on each export, then merges it with
     * the source on IO; MediaMerger reports through the three callbacks below.
     */
    private fun exportMedia(type: MediaMerger.Type) {
        Timber.d("Export: type=$type")
        showExportProgress()

        val tempFile = File(
            requireContext().cacheDir,
            "_result_audio_wave.wav"
        )
        reverb.writeToFile(tempFile.path)
        try {
            val mediaMerger =
                MediaMerger(
                    requireContext().applicationContext,
                    ::onMediaMergingFinish,
                    ::onMediaMergerError,
                    ::onMediaMergerProgressChanged
                )
            // A null fileInfo throws here, and the catch shows its message or "Unknown error".
            val info = fileInfo!!
            CoroutineScope(Dispatchers.IO).launch {
                mediaMerger.merge(type, info, tempFile)
            }
        } catch (e: Exception) {
            showToast(
                e.localizedMessage ?: "Unknown error"
            )
        }
    }

    /**
     * postValue can be called from any thread, and merge runs in an IO coroutine.
     */
    private fun onMediaMergerError(error: String) {
        playerViewModel.exportState.postValue(Result.Error(error))
    }

    private fun onMediaMergerProgressChanged(progress: Float) {
        playerViewModel.exportState.postValue(Result.InProgress(progress))
    }

    /**
     * Shared by the Error branch and onMediaMergingFinish; besides hiding the overlay it stops the
     * chronometer started by showExportProgress.
     */
    private fun resetExportState() {
        exporting = false
        exportJob?.cancel()

        binding.exportLayout.apply {
            progressText.text = ""
            progressBar.visibility = View.GONE
            root.visibility = View.GONE
            chronometer.visibility = View.GONE
            chronometer.stop()
        }
        setExportMenuEnabled(true)
    }

    private fun showExportOptions() {
        // Setting Idle makes the observer cancel any running export job. Setting .value
        // requires the main thread.
        playerViewModel.exportState.value = Result.Idle

        if (wasPlaying) {
            reverb.onPlayPause(false)
            player.playWhenReady = false
        }


        setOverlayVisible(true)

        // Listeners are set again on every call, replacing the previous ones.
        binding.exportLayout.exportOptions.apply {

            btnPremium.setOnClickListener {
                findNavController().navigate(R.id.action_playerFragment_to_premiumFeatureFragment)
            }


            btnVideo.setOnClickListener {
                exportMedia(MediaMerger.Type.VIDEO)
            }

            btnAudio.setOnClickListener {
                exportMedia(MediaMerger.Type.AUDIO)
            }

        }
    }

    private fun onMediaMergingFinish(result: MediaFileResult) {
        resetExportState()
        // 1 offers the video result, 0 the audio result
        val exportType = if (!result.mimeType.startsWith("audio/")) 1 else 0
        val exportDialog = ExportDialog()
        exportDialog.arguments = bundleOf("arg_export_type" to exportType)
        // Saving happens only when the dialog's save action runs, through the view model.
        exportDialog.onSaveClicked = {
            playerViewModel.saveResult(result)
        }

        // Shown once the screen is resumed, never after its state was saved.
        lifecycleScope.launchWhenResumed {
            exportDialog.show(childFragmentManager, null)
        }

    }

    /**
     * Reads position and play state before release; the catch also covers the player never having
     * been created.
     */
    private fun savePlaybackState() {
        try {
            playbackPosition = player.currentPosition
            wasPlaying = player.playWhenReady
            player.release()
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    /**
     * Finds the toolbar on the hosting activity; a null at any step leaves the item as it was, and
     * a cast failure is only logged.
     */
    private fun setExportMenuEnabled(enabled: Boolean) {
        try {
            val toolbar = (activity as MainActivity?)
                ?.findViewById<Toolbar>(R.id.toolbar)
            val menu = toolbar?.menu
            val exportMenuItem = menu?.findItem(R.id.action_export)
            exportMenuItem?.isEnabled = enabled
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    private fun preparePlayer(inputUri: String) {
        val mediaItem = MediaItem.fromUri(inputUri.toUri())

        // The second argument is the user agent string for the data source, here the app name.
        val dataSourceFactory =
            DefaultDataSourceFactory(
                requireContext(),
                requireContext().getString(R.string.app_name)
            )

        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
            mediaItem
        )

        // Restores the play state and position from savePlaybackState, seeking the engine to the
        // same point so picture and sound start together.
        player.playWhenReady = wasPlaying
        if (playbackPosition != 0L) {
            player.seekTo(playbackPosition)
            reverb.seekToAndStop(playbackPosition.toDouble())
        }

        // Keep the restored position instead of resetting to the default one
        player.setMediaSource(mediaSource, false)
        player.prepare()
        // Sound comes from the reverb engine, the player only renders the picture
        player.volume = 0f



        player.addListener(
            object : Player.EventListener {


                override fun onSeekProcessed() {
                    // The duration prefers fileInfo over the player's value; formatted strings of
                    // 6 or more characters leave the text unchanged.
                    if (isAdded) {
                        val durationString =
                            (fileInfo?.duration ?: player.duration).toUITime()
                        if (durationString.length < 6) {
                            binding.durationText.text = durationString
                        }
                    }
                }

                // The single place where player play state reaches the engine and the play icon;
                // storing wasPlaying here lets onStop and export know whether playback was
                // running.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isAdded) {
                        try {
                            if (isPlaying) {
                                reverb.onPlayPause(true)
                                binding.playIcon.visibility = View.GONE
                            } else {
                                reverb.onPlayPause(false)
                                binding.playIcon.visibility = View.VISIBLE
                            }
                            wasPlaying = isPlaying
                        } catch (ex: Exception) {
                            Timber.e(ex)
                            showToast(
                                ex.localizedMessage
                                    ?: getString(R.string.error_cant_play_file)
                            )
                        }
                    }
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (isAdded) {
                        when (playbackState) {
                            Player.STATE_READY -> {
                                binding.playIcon.visibility = View.VISIBLE
                            }
                            // Reaching the end resets the engine's play time to zero so a later
                            // play starts from the beginning.
                            Player.STATE_ENDED -> {
                                reverb.setPlayTimeToZero()
                                binding.playIcon.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        )

        // Keeps the waveform position in sync with playback
        waveformJob = CoroutineScope(Dispatchers.Main).launch {
            // Polls every 100 ms until the job is canceled in onStop.
            while (isActive) {
                val duration = player.duration
                // The duration check skips unknown or zero durations, which would otherwise divide
                // by zero or give a negative percent.
                if (player.isPlaying && duration > 0) {
                    // At 30000 ms of 120000 ms the waveform is set to 25.
                    binding.wave.progress = player.currentPosition * 100f / duration
                }
                delay(100)
            }
        }
    }

    /**
     * A function object that starts a view-model export from an ExportConfig: it marks the export
     * running, disables the export menu item, shows progress and runs export on IO, with results
     * arriving through exportState.
     */
    inner class ExportConfigHandler : (ExportConfig) -> Unit {
        override fun invoke(exportConfig: ExportConfig) {
            exporting = true
            setExportMenuEnabled(enabled = false)
            binding.exportLayout.root.apply {
                visibility = View.VISIBLE
            }
            showExportProgress()

            CoroutineScope(Dispatchers.IO).launch {
                playerViewModel.export(exportConfig)
            }
        }
    }

    /**
     * Draws the active or inactive icon above the tab at the given index; only 0 to 2 are valid,
     * as the array holds three tabs.
     */
    private fun updateTabIcon(
        position: Int,
        isEnabled: Boolean
    ) {
        val tabs = arrayOf(binding.tabCustomReverb, binding.tabPresetReverb, binding.tabCustomDelay)
        val iconRes = if (isEnabled) R.drawable.i_vovle_active else R.drawable.i_vovle_inactive
        tabs[position].setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconRes, 0, 0)
    }


}
