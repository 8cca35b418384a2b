package app.lifecycle.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import bd.b_2
import nd.a_2

class ViewModelFactory<T : ViewModel>(
  val creator: a_2,
  val spec: b_2<T>
) : ViewModelProvider.Factory {

  /**
   * modelClass is ignored. Every call builds from spec, and the result is cast unchecked.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T: ViewModel> create(modelClass: Class<T>): T =
    creator.b(spec.a, spec.b, spec.d) as T
}
