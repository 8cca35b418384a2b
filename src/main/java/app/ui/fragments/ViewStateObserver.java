package app.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Observer shared by the player and video list fragments. Mode picks how the value is cast: 0 file
 * extension, 1 custom reverb offer, 2 export results, 3 export purchase, 4 custom reverb access.
 * The VideoListFragment constructor sets 5, which default handles along with any other value.
 */
public final class ViewStateObserver implements Observer<Object> {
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
                PlayerFragment this$0 = (PlayerFragment)this.target;
                String extension = (String)object;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // A non-empty extension is reported and the player is left. A null or empty value
                // means nothing to report.
                if((extension == null ? 1 : extension.length() == 0 ? 1 : 0) == 0) {
                    this$0.showToast(this$0.getString(R.string.exception_wrong_file_extension) + extension);
                    this$0.navigateBack();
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
                // A null entity counts as not purchased, so the offer stays visible (0).
                if(customReverbEntity != null && customReverbEntity.purchased) {
                    visibility = 8;
                }
                buyCustomReverb.setVisibility(visibility);
                return;
            }
            case 2: {
                PlayerFragment this$0 = (PlayerFragment)this.target;
                Result result = (Result)object;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                if((result instanceof Result.InProgress)) {
                    this$0.findViewCached(R.id.viewOverlay).setVisibility(0);
                    ((ProgressBar)this$0.findViewCached(R.id.progressBar)).setVisibility(0);
                    Number progress = ((Result.InProgress)result).progress;
                    // Without a progress value the overlay and bar still show, but the message
                    // text is left unchanged.
                    if(progress != null) {
                        // Truncates the fraction to a whole percent, e.g. 0.457 → 45.
                        int percent = (int)(progress.floatValue()*100.0F);
                        TextView notification = (TextView)this$0.findViewCached(R.id.mediaProcessingNotification);
                        if(notification != null) {
                            String format = this$0.getString(R.string.extract_audio_message);
                            Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.extract_audio_message)");
                            String message = String.format(format, Arrays.copyOf(new Object[]{Integer.valueOf(percent)}, 1));
                            Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
                            notification.setText(message);
                        }

                        return;
                    }

                    return;
                }

                if((result instanceof Result.Success)) {
                    // Clearing processingEnabled lets the export buttons in PlayerClickListener
                    // start a new export.
                    this$0.processingEnabled = false;
                    Job exportJob = this$0.exportJob;
                    if(exportJob != null) {
                        exportJob.cancel(null);
                    }

                    TextView notification = (TextView)this$0.findViewCached(R.id.mediaProcessingNotification);
                    if(notification != null) {
                        notification.setText("");
                    }

                    ((ProgressBar)this$0.findViewCached(R.id.progressBar)).setVisibility(8);
                    this$0.findViewCached(R.id.viewOverlay).setVisibility(8);
                    this$0.setExportMenuEnabled(true);
                    return;
                }
                else {
                    if((result instanceof Result.Error)) {
                        Job exportJob = this$0.exportJob;
                        if(exportJob != null) {
                            exportJob.cancel(null);
                        }

                        String error = ((Result.Error)result).error;
                        // A null or empty error text shows no toast.
                        if((error == null ? 1 : error.length() == 0 ? 1 : 0) == 0) {
                            this$0.showToast(((Result.Error)result).error);
                        }

                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportErrorCoroutine(this$0));
                        return;
                    }

                    if((result instanceof Result.Loading)) {
                        // The job is kept in exportJob so later Success, Error and Idle results
                        // reach it.
                        this$0.exportJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportLoadingCoroutine(this$0));
                        return;
                    }

                    // Any other result type is ignored.
                    if(!(result instanceof Result.Idle)) {
                        return;
                    }

                    Job exportJob = this$0.exportJob;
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
                // An owned export purchase goes straight to export. Both paywall launches use
                // request code 1400 and differ only in the paywall id extra.
                if(exportPurchase != null && exportPurchase.purchased) {
                    this$0.proceedToExport();
                }
                else {
                    Bundle bundle = BundleKt.bundleOf(new Pair<>("com.synetra.payments.paywall_id", "main-android-exports"));
                    Intent intent = new Intent(this$0.requireContext(), PaywallActivity.class);
                    intent.putExtras(bundle);
                    this$0.startActivityForResult(intent, 1400, null);
                }

                return;
            }
            case 4: {
                PlayerFragment this$0 = (PlayerFragment)this.target;
                CustomReverbEntity customReverbEntity = (CustomReverbEntity)object;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Without custom reverb, an export purchase or the "premium" flag leads to the
                // reverb paywall. A user with neither only sees the warning dialog.
                if(!(customReverbEntity != null && customReverbEntity.purchased)) {
                    // A null export purchase counts as not purchased.
                    ExportPurchase exportPurchase = (ExportPurchase)((LiveData)this$0.getPurchaseManager().exportPurchase.getValue()).getValue();
                    if(exportPurchase == null || !exportPurchase.purchased) {
                        SharedPreferences sharedPreferences = PrefsHolder.sharedPreferences;
                        if(sharedPreferences == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                            throw null;
                        }
                        if(!sharedPreferences.getBoolean("premium", false)) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this$0.requireContext());
                            builder.setMessage(this$0.getString(R.string.purchase_reverb_before_exports_warning));
                            builder.setPositiveButton(R.string.ok, DismissDialogListener.INSTANCE);
                            builder.create().show();
                            return;
                        }
                    }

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
                VideoListFragment this$0 = (VideoListFragment)this.target;
                List list = (List)object;
                int stable = VideoListFragment.fragmentState;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                ((ProgressBar)this$0.getCachedView(R.id.spinner)).setVisibility(8);
                // A null or empty list both show the empty state with the search button.
                if((list == null ? 1 : list.isEmpty() ? 1 : 0) == 0) {
                    ((RecyclerView)this$0.getCachedView(R.id.recyclerVideoList)).setVisibility(0);
                    this$0.getCachedView(R.id.empty_video_list).setVisibility(8);
                    ListAdapter adapter = this$0.adapter;
                    if(adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }

                    // Hand the new list to the adapter's differ, so added and removed videos show
                    adapter.submitList(list);
                }
                else {
                    ((RecyclerView)this$0.getCachedView(R.id.recyclerVideoList)).setVisibility(8);
                    this$0.getCachedView(R.id.empty_video_list).setVisibility(0);
                    ((Button)this$0.getCachedView(R.id.buttonSearchVideos)).setOnClickListener(new SearchVideosClickListener(this$0));
                }

                return;
            }
        }
    }
}
