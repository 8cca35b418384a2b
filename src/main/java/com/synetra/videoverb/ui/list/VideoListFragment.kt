/*
 * Lists the user's videos and opens a chosen one in the player, either from the launching intent's
 * data URI or from a file picked through the system document picker. A picked file's MIME type is
 * read from its content provider, checked for being a video and mapped to an extension before
 * navigation; any failed check ends in a long toast instead. The video list comes from an
 * activity-scoped view model whose LiveData switches the screen between the grid and an empty
 * state, whose button also opens the picker.
 */
package com.synetra.videoverb.ui.list

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.synetra.videoverb.R
import com.synetra.videoverb.databinding.FragmentVideoListBinding
import com.synetra.videoverb.viewModels.VideoListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools
import videolist.OpenVideoAction
import videolist.VideoClickListener
import videolist.VideoListAdapter

class VideoListFragment : Fragment(R.layout.fragment_video_list), KoinComponent {

    /**
     * The binding is only usable while the fragment's view exists, so it is touched only from
     * onViewCreated and the observer tied to the view lifecycle.
     */
    private val binding by viewBinding(FragmentVideoListBinding::bind)

    private lateinit var adapter: VideoListAdapter

    /**
     * Scoped to the hosting activity, so the same view model instance outlives this fragment's
     * view and is shared with other fragments of that activity.
     */
    private val viewModel: VideoListViewModel by activityViewModel()

    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * fragment reaches STARTED; launching it earlier would fail.
     */
    private lateinit var filePicker: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the menu callbacks below are never invoked and the add-video item does not
        // appear.
        setHasOptionsMenu(true)

        filePicker = registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult ->
            // A picked file goes through the MIME and extension checks in onActivityResult.
            onActivityResult(73, result.resultCode, result.data)
        }

        // When the activity was started with a data URI, go straight to the player with it,
        // passing null as the second argument. A recreated fragment finds the player restored.
        requireActivity().intent?.data?.takeIf { savedInstanceState == null }?.also {
            findNavController().navigate(
                OpenVideoAction(
                    it.toString(),
                    null
                )
            )
        }
    }

    /**
     * Asks for one openable video document, not limited to local storage, with read permission on
     * the returned URI; called from the menu item and the empty-state button.
     */
    fun openFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .setType("video/*")
            .putExtra(Intent.EXTRA_LOCAL_ONLY, false)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addCategory(Intent.CATEGORY_OPENABLE)
        filePicker.launch(intent)
    }

    /**
     * Koin is resolved from the global default context rather than any scoped instance.
     */
    override fun getKoin(): Koin = KoinPlatformTools.defaultContext().get()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 73 is the document picker request code
        if (requestCode == 73 && data != null) {
            val uri = data.data

            if (uri != null) {
                val mimeTypeFromUri = requireContext().contentResolver.query(
                    uri, null, null, null, null
                )?.use {
                    // On a fresh cursor this moves to the first row, so only the first row's
                    // mime_type is read; no rows, no such column or a null cursor all yield null.
                    if (it.moveToNext()) {
                        it.getColumnIndex("mime_type")
                            .let { columnIndex ->
                                if (columnIndex != -1)
                                    it.getString(columnIndex)
                                else null
                            }
                    } else null
                }

                if (mimeTypeFromUri == null) {
                    showToast(getString(R.string.cant_open_file))
                } else if (!mimeTypeFromUri.contains("video")) {
                    showToast(getString(R.string.supported_videos_only))
                } else {
                    // Returns null for a MIME type the map does not know, and null is never in the
                    // allowed list.
                    val extension =
                        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeTypeFromUri)

                    // For example "video/mp4" maps to "mp4" and opens the player, while any type
                    // mapping to another extension falls through to the unsupported toast.
                    if (extension in listOf("mpeg", "mp4", "3gpp")) {
                        findNavController().navigate(
                            OpenVideoAction(uri.toString(), null)
                        )

                    } else {
                        // The string resource is treated as a format with the MIME type as its
                        // single argument.
                        showToast(String.format(getString(R.string.unsupported_filetype), mimeTypeFromUri))
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_list, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the add-video item is consumed; returning false lets other handlers see any other
        // item.
        return when (item.itemId) {
            R.id.action_add_video -> {
                openFilePicker()
                true
            }

            else -> false
        }
    }

    @SuppressLint("ApplySharedPref")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navController = findNavController()

        val clickListener = VideoClickListener()

        adapter = VideoListAdapter(clickListener)

        with(binding.videoList) {
            // A span count of 1 makes the grid a single-column list.
            layoutManager = GridLayoutManager(this@VideoListFragment.context, 1)
            adapter = this@VideoListFragment.adapter
        }

        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so the binding is never touched afterwards; the first emission of any kind hides the
        // progress indicator.
        viewModel.videoFiles.observe(this.viewLifecycleOwner) { videos ->
            binding.progress.isVisible = false

            if (videos.isNullOrEmpty()) {
                binding.videoList.isVisible = false
                binding.emptyState.emptyStateLayout.isVisible = true
                binding.emptyState.addVideoButton.setOnClickListener {
                    openFilePicker()
                }
            } else {
                binding.videoList.isVisible = true
                binding.emptyState.emptyStateLayout.isVisible = false

                // Each new list goes to the adapter's differ, so added and removed videos show.
                adapter.submitList(videos)
            }
        }
    }

    /**
     * The toast is built on the calling thread with the fragment's context and then shown from a
     * coroutine on the main dispatcher.
     */
    fun showToast(message: String) {
        val coroutineScope = CoroutineScope(Dispatchers.Main)

        val toast = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG)

        coroutineScope.launch {
            withTimeout(10 * 1000) {
                toast.show()
            }
        }
    }
}
