/*
 * Shows the user's videos in a two-column grid fed by a shared view model, and lets the user pick
 * a video through the system document picker. The picker result comes back through
 * onActivityResult. There the file's MIME type is read from the content resolver, and the checks
 * lead either to the player or to a toast. A URI carried by the launching intent opens the player
 * right away, but only on first creation.
 */
package com.synetra.videoverb.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import app.adapters.VideoAdapter
import app.ui.fragments.ActionVideoListFragmentToPlayerFragment
import app.ui.fragments.ViewStateObserver
import com.synetra.videoverb.R
import com.synetra.videoverb.viewModels.VideoListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.component.KoinComponent
import ui.binding.VideoListBinding

class VideoListFragment : Fragment(), KoinComponent {

  lateinit var adapter: VideoAdapter
  val viewModel: VideoListViewModel by sharedViewModel()

  /**
   * Holds views looked up by id, so getCachedView searches the layout only once for each id it
   * finds.
   */
  val viewCache = mutableMapOf<Int, View>()
  lateinit var filePicker: ActivityResultLauncher<Intent>

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // The launcher is registered in onCreate because launchers must be registered before the
      // fragment starts. A picked file goes through the checks in onActivityResult.
      filePicker =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onActivityResult(73, it.resultCode, it.data) }
      // Open a video handed to the activity directly; a recreated fragment finds the player restored
      requireActivity().intent?.data?.takeIf { savedInstanceState == null }?.let { uri ->
          NavHostFragment.findNavController(this).navigate(ActionVideoListFragmentToPlayerFragment(uri.toString(), null))
      }
  }

  @SuppressLint("ApplySharedPref")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      // Observing with viewLifecycleOwner stops updates once the view is destroyed; the observer
      // gets this fragment.
      viewModel.videoFiles.observe(viewLifecycleOwner, ViewStateObserver(this))
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The cached views belong to the destroyed layout, so they are dropped here and looked up
    // again in the recreated one.
    viewCache.clear()
  }

  /**
   * Returns null when there is no view or no view has that id. Misses are not cached, so a later
   * call searches again.
   */
  fun getCachedView(id: Int): View? {
    var view: View? = viewCache[id]
    if (view == null) {
      view = this.view?.findViewById(id)
      if (view != null) viewCache[id] = view
    }
    return view
  }

  fun showToast(message: String) {
    val toast = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG)
    // The toast is shown from a new main-thread coroutine, and withTimeout limits that block to
    // ten seconds.
    CoroutineScope(Dispatchers.Main).launch {
      withTimeout(10_000) {
          toast.show()
      }
    }
  }

 fun openFilePicker() {
    // Asks for one openable video document and allows sources that are not local. The result
    // arrives in the launcher callback registered in onCreate.
    val pickIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).setType("video/*")
            .putExtra(Intent.EXTRA_LOCAL_ONLY, false)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addCategory(Intent.CATEGORY_OPENABLE)
    filePicker.launch(pickIntent, null)
 }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
   inflater.inflate(R.menu.video_list_menu, menu)
  }

  /**
   * 73 is the request code the picker callback passes in. A missing intent or URI ends here
   * without feedback. The checks run in order: unreadable MIME type, then a type that is not
   * video, then an unsupported extension.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      if (requestCode == 73) {
        data?.let { intent ->
          intent.data?.also { uri ->

            val mimeType: String? = requireContext().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
               // Read the MIME type from the first row, if there is one
               if (cursor.moveToNext()) {
                 // getColumnIndex returns -1 when the provider gives no MIME type column, and that
                 // is handled like an empty cursor: mimeType stays null.
                 val index = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                  if (index == -1) null else cursor.getString(index)
               } else null
            }
           // A null cursor from query also leaves mimeType null and ends up here.
           if (mimeType == null) { showToast(getString(R.string.error_unknown_format)); return }
           if (!mimeType.startsWith("video")) {
                   showToast(getString(R.string.not_a_video_message))
           } else {
               val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
               // For example, image/png was already sent to the not-a-video toast. video/mp4 maps
               // to mp4 and opens the player, while a video type mapping to any other extension
               // gets the format message.
               if (listOf("mpeg", "mp4", "3gpp").contains(extension)) {
                         findNavController().navigate(ActionVideoListFragmentToPlayerFragment(uri.toString(), null))
               } else {
                 val format = getString(R.string.message_format_not_supported)
                 // The format template is filled in with the full MIME type.
                 showToast(String.format(format, mimeType))
               }
           }
          }
        }
     }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
     return when (item.itemId) {
       R.id.openFilePicker -> { openFilePicker(); true }
       else -> false
     }
  }

  override fun onStart() {
    super.onStart()
    // Turning on the options menu makes onCreateOptionsMenu inflate video_list_menu, and
    // onOptionsItemSelected sends openFilePicker to the picker.
    setHasOptionsMenu(true)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
      // inflating binding layout
      val binding: VideoListBinding = VideoListBinding.inflate(inflater, container, false)
        // When there is no context, the inflated layout is returned without setting up the list.
        return if (context == null) binding.root else {
          findNavController()
          adapter = VideoAdapter()
          with(binding.recyclerVideoList) {
           layoutManager = GridLayoutManager(this@VideoListFragment.context, 2)
          // Inside with, a bare adapter means the RecyclerView's property, so the fragment's field
          // is named explicitly.
          adapter = this@VideoListFragment.adapter
        }
          binding.root
      }
  }

  companion object {
    const val fragmentState: Int = 0
  }
}
