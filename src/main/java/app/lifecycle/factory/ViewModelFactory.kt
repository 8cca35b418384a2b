/*
 * Lets Android's ViewModelProvider create view models by fetching them from a Koin scope, using
 * the stored parameter's class, qualifier and parameters.
 */
package app.lifecycle.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class ViewModelFactory<T : ViewModel>(
  val creator: Scope,
  val spec: ViewModelParameter<T>
) : ViewModelProvider.Factory {

  /**
   * modelClass is ignored and the cast is unchecked, so a type mismatch shows up only where the
   * result is used.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T: ViewModel> create(modelClass: Class<T>): T =
    creator.get<T>(spec.clazz, spec.qualifier, spec.parameters) as T
}
