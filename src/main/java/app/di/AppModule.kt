/*
 * Declares the Koin graph. Each single is built once on first request and then shared, while each
 * viewModel entry gives a fresh instance per ViewModel owner. Arguments written as get() are
 * resolved by their parameter types from this same module.
 */
package app.di

import app.billing.BillingRepository
import billing.BillingManager
import com.synetra.videoverb.ui.reverb.AudioEffectViewModel
import com.synetra.videoverb.utils.Reverb
import com.synetra.videoverb.viewModels.BillingSharedViewModel
import com.synetra.videoverb.viewModels.PlayerViewModel
import com.synetra.videoverb.viewModels.VideoListViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import storage.EffectPreferences

/** Everything the app resolves from Koin (VideoverbApplication starts Koin with it). */
val appModule = module {
    // One native engine: the player and AudioEffectViewModel must drive the same one.
    single { Reverb(androidContext()) }
    // VideoverbApplication creates the one repository right after Koin starts; a single is made on first use,
    // so this hands on that same instance.
    single { BillingRepository.instance!! }
    // The subscription repository is built with the application context only, so its billingClient
    // and localBillingDb stay unassigned until a caller sets them.
    single { app.core.data.billing.BillingRepository(androidContext()) }
    // Resolves app.billing.BillingRepository, which is the instance from the single above.
    single { BillingManager(get()) }
    single { EffectPreferences(androidContext()) }
    viewModel { VideoListViewModel() }
    viewModel { PlayerViewModel() }
    viewModel { AudioEffectViewModel(get(), get()) }
    viewModel { BillingSharedViewModel() }
}
