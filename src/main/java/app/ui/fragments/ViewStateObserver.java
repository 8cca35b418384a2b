/*
 * Reacts to LiveData values for the player and video-list screens, with one class serving six
 * roles chosen by the mode number; each value arrives as Object and each branch casts it. Mode 0
 * handles a rejected file extension, and modes 1, 3 and 4 act on purchase state. Mode 2 drives the
 * export progress UI and the export coroutine stored in the fragment's exportJob, and mode 5 fills
 * the video list. A job launched on Loading is the one later cancelled on Success, Error or Idle.
 */
package app.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ListAdapter;

import com.synetra.payments.ui.PaywallActivity;
import com.synetra.videoverb.R;
import com.synetra.videoverb.ui.PlayerFragment;
import com.synetra.videoverb.ui.VideoListFragment;

import app.export.Result;
import app.reverb.CustomReverbEntity;
import app.reverb.ExportPurchase;
import listeners.SearchVideosClickListener;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.core.os.BundleKt;
import prefs.PrefsHolder;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ViewStateObserver implements Observer<Object> {
    /**
     * Modes 0 to 4 come from the PlayerFragment constructor and 5 from the VideoListFragment one;
     * any value outside 0 to 4 reaches the default branch, which casts target to
     * VideoListFragment.
     */
    public final int mode;
    public final Object target;

    public ViewStateObserver(PlayerFragment playerFragment, int mode) {
        this.mode = mode;
        this.target = playerFragment;
    }

    public ViewStateObserver(VideoListFragment videoListFragment) {
        this.mode = 5;
        this.target = videoListFragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch(this.mode) {
            case 0: {
                PlayerFragment fragment = (PlayerFragment)this.target;
                String extension = (String)object;
                // A null or empty value means there is no bad extension; only a non-empty value
                // shows the message with the extension appended and leaves the screen.
                if((extension == null ? 1 : extension.length() == 0 ? 1 : 0) == 0) {
                    fragment.showToast(fragment.getString(R.string.exception_wrong_file_extension) + extension);
                    fragment.navigateBack();
                }

                return;
            }
            case 1: {
                PlayerFragment this$0 = (PlayerFragment)this.target;
                CustomReverbEntity customReverbEntity = (CustomReverbEntity)object;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                View buyCustomReverb = (ConstraintLayout)this$0.findViewCached(R.id.buyCustomReverb);
                Intrinsics.checkNotNullExpressionValue(buyCustomReverb, "buyCustomReverb");
                // Hide the purchase offer once custom reverb is owned
                int visibility = 0;
                if(customReverbEntity != null && customReverbEntity.purchased) {
                    // 0 and 8 are View.VISIBLE and View.GONE, so a null entity or one not
                    // purchased keeps the offer shown.
                    visibility = 8;
                }
                buyCustomReverb.setVisibility(visibility);
                return;
            }
            case 2: {
                PlayerFragment fragment = (PlayerFragment)this.target;
                Result result = (Result)object;
                if((result instanceof Result.InProgress)) {
                    fragment.findViewCached(R.id.viewOverlay).setVisibility(View.VISIBLE);
                    fragment.findViewCached(R.id.progressBar).setVisibility(View.VISIBLE);
                    Number progress = ((Result.InProgress)result).progress;
                    if(progress != null) {
                        // Progress is a fraction that is scaled to a whole percent and truncated;
                        // for example, 0.427 becomes 42.7 and then 42.
                        int percent = (int)(progress.floatValue()*100.0F);
                        TextView notification = (TextView)fragment.findViewCached(R.id.mediaProcessingNotification);
                        if(notification != null) {
                            String format = fragment.getString(R.string.extract_audio_message);
                            // The percent fills in the resource string's format pattern.
                            String message = String.format(format, percent);
                            notification.setText(message);
                        }

                        return;
                    }

                    return;
                }

                if((result instanceof Result.Success)) {
                    // Clearing the flag re-arms the export buttons' guard, and cancelling the job
                    // stops the coroutine launched on Loading.
                    fragment.processingEnabled = false;
                    Job exportJob = fragment.exportJob;
                    if(exportJob != null) {
                        exportJob.cancel(null);
                    }

                    TextView notification = (TextView)fragment.findViewCached(R.id.mediaProcessingNotification);
                    if(notification != null) {
                        notification.setText("");
                    }

                    fragment.findViewCached(R.id.progressBar).setVisibility(View.GONE);
                    fragment.findViewCached(R.id.viewOverlay).setVisibility(View.GONE);
                    fragment.setExportMenuEnabled(true);
                    return;
                }
                else {
                    if((result instanceof Result.Error)) {
                        Job exportJob = fragment.exportJob;
                        if(exportJob != null) {
                            exportJob.cancel(null);
                        }

                        String error = ((Result.Error)result).error;
                        // A null or empty error message skips the toast, but the job is still
                        // cancelled and the error coroutine still runs.
                        if((error == null ? 1 : error.length() == 0 ? 1 : 0) == 0) {
                            fragment.showToast(((Result.Error)result).error);
                        }

                        // The coroutine runs on the main dispatcher in a fresh scope, so it is not
                        // tied to the fragment's lifecycle and is not stored in exportJob.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportErrorCoroutine(fragment));
                        return;
                    }

                    if((result instanceof Result.Loading)) {
                        // The job is kept so that a later Success, Error or Idle can cancel it.
                        fragment.exportJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportLoadingCoroutine(fragment));
                        return;
                    }

                    // Any other Result type is ignored.
                    if(!(result instanceof Result.Idle)) {
                        return;
                    }

                    Job exportJob = fragment.exportJob;
                    if(exportJob != null) {
                        exportJob.cancel(null);
                    }

                    return;
                }
            }
            case 3: {
                PlayerFragment this$0 = (PlayerFragment)this.target;
                ExportPurchase exportPurchase = (ExportPurchase)object;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Only an owned export purchase proceeds; a null value or an unpurchased one opens
                // the paywall.
                if(exportPurchase != null && exportPurchase.purchased) {
                    this$0.proceedToExport();
                }
                else {
                    Bundle bundle = BundleKt.bundleOf(new Pair<>("com.synetra.payments.paywall_id", "main-android-exports"));
                    Intent intent = new Intent(this$0.requireContext(), PaywallActivity.class);
                    intent.putExtras(bundle);
                    // The paywall is started for a result with request code 1400, so the answer
                    // comes back through the fragment's activity-result callback.
                    this$0.startActivityForResult(intent, 1400, null);
                }

                return;
            }
            case 4: {
                PlayerFragment this$0 = (PlayerFragment)this.target;
                CustomReverbEntity customReverbEntity = (CustomReverbEntity)object;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Owning custom reverb opens the controls at the end; otherwise the path depends
                // on the export purchase and the premium flag.
                if(!(customReverbEntity != null && customReverbEntity.purchased)) {
                    ExportPurchase exportPurchase = (ExportPurchase)((LiveData)this$0.getPurchaseManager().exportPurchase.getValue()).getValue();
                    // Reached when the export purchase is missing or not bought; the premium
                    // preference then decides between the warning dialog and the paywall.
                    if(exportPurchase == null || !exportPurchase.purchased) {
                        SharedPreferences sharedPreferences = PrefsHolder.sharedPreferences;
                        if(sharedPreferences == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                            throw null;
                        }
                        if(!sharedPreferences.getBoolean("premium", false)) {
                            // With no export purchase and no premium flag, only a warning dialog
                            // is shown and no paywall opens; its OK button does nothing beyond the
                            // dialog's own dismissal.
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this$0.requireContext());
                            builder.setMessage(this$0.getString(R.string.purchase_reverb_before_exports_warning));
                            builder.setPositiveButton(R.string.ok, DismissDialogListener.INSTANCE);
                            builder.create().show();
                            return;
                        }
                    }

                    // Reached when the export purchase is owned or the premium flag is set, and
                    // opens the reverb paywall.
                    Bundle bundle = BundleKt.bundleOf(new Pair<>("com.synetra.payments.paywall_id", "main-android-reverb"));
                    Intent intent = new Intent(this$0.requireContext(), PaywallActivity.class);
                    intent.putExtras(bundle);
                    this$0.startActivityForResult(intent, 1400, null);
                    return;
                }

                this$0.showCustomPresetControls();
                return;
            }
            default: {
                VideoListFragment fragment = (VideoListFragment)this.target;
                List list = (List)object;
                // The spinner is hidden for every emitted value, empty or not.
                fragment.getCachedView(R.id.spinner).setVisibility(View.GONE);
                // A non-null, non-empty list shows the list view; a null or empty one shows the
                // empty-state view instead.
                if((list == null ? 1 : list.isEmpty() ? 1 : 0) == 0) {
                    fragment.getCachedView(R.id.recyclerVideoList).setVisibility(View.VISIBLE);
                    fragment.getCachedView(R.id.empty_video_list).setVisibility(View.GONE);
                    ListAdapter adapter = fragment.adapter;
                    if(adapter == null) {
                        // An adapter not yet assigned throws here; the throw null after it is
                        // never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }

                    // Hand the new list to the adapter's differ, so added and removed videos show
                    adapter.submitList(list);
                }
                else {
                    fragment.getCachedView(R.id.recyclerVideoList).setVisibility(View.GONE);
                    fragment.getCachedView(R.id.empty_video_list).setVisibility(View.VISIBLE);
                    // The search button's listener is set each time an empty result arrives,
                    // replacing any previous one.
                    fragment.getCachedView(R.id.buttonSearchVideos).setOnClickListener(new SearchVideosClickListener(fragment));
                }

                return;
            }
        }
    }
}
