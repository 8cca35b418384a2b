/*
 * Shows the export-success screen, where every exit (the Done, Close and New Video buttons, the
 * toolbar close menu item, and the hardware Back key) pops the navigation back stack down to
 * main_fragment. Passing false keeps main_fragment itself on the stack, so that is where the user
 * lands. The Back handler is attached in onResume, after the root view is made focusable and
 * focused, because a view's key listener only receives key events while that view holds focus.
 */
package com.synetra.videoverb.ui.result

import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.synetra.videoverb.MainActivity
import com.synetra.videoverb.R
import com.synetra.videoverb.databinding.FragmentExportSuccessBinding
import by.kirich1409.viewbindingdelegate.viewBinding

class ExportSuccessFragment : Fragment(R.layout.fragment_export_success) {

	private val binding by viewBinding(FragmentExportSuccessBinding::bind)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without this call, onCreateOptionsMenu is not invoked and the close action never
		// appears.
		setHasOptionsMenu(true)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.export_success, menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.action_close -> {
				// Removes every destination above main_fragment; returning true marks the item as
				// handled.
				findNavController().popBackStack(R.id.main_fragment, false)
				true
			}
			else -> false
		}
	}

	override fun onResume() {
		super.onResume()
		requireView().apply {
			isFocusableInTouchMode = true
			requestFocus()
			// Back key returns to the main screen
			setOnKeyListener { _, keyCode, event ->
				if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
					this@ExportSuccessFragment.findNavController().popBackStack(R.id.main_fragment, false)
					true
				} else {
					false
				}
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The button handlers are attached here rather than in onResume, so they are set once for
		// each view instance.
		binding.buttonDone.setOnClickListener {
			findNavController().popBackStack(R.id.main_fragment, false)
		}

		// Hide toolbar navigation icon
		(activity as MainActivity).findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(null)

		binding.buttonClose.setOnClickListener {
			findNavController().popBackStack(R.id.main_fragment, false)
		}
		binding.buttonNewVideo.setOnClickListener {
			findNavController().popBackStack(R.id.main_fragment, false)
		}
	}
}
