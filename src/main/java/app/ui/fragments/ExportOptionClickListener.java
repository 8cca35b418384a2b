/*
 * Turns a tap on one export option of a dialog sheet into a ProcessingMode, passes it to the
 * sheet's option listener and closes the sheet. The mode given at construction selects the value:
 * 0 is SAVE, 1 is AUDIO_FIX, 2 is VIDEO_VERB, 3 is VIDEO_MASTER, and any other number is
 * AUDIO_MASTER. Each branch reads the listener at click time, so a listener set after this object
 * was built is still used.
 */
package app.ui.fragments;

import android.view.View;

import com.synetra.videoverb.utils.ProcessingMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ExportOptionClickListener implements View.OnClickListener {
    /**
     * Index of the option this listener stands for; onClick holds the mapping, so for example both
     * 4 and -1 yield AUDIO_MASTER.
     */
    public final int mode;
    public final ExportOptionsDialogFragment sheet;

    public ExportOptionClickListener(ExportOptionsDialogFragment exportOptionsDialogFragment, int mode) {
        this.mode = mode;
        this.sheet = exportOptionsDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 3: {
                ProcessingMode processingMode = ProcessingMode.VIDEO_MASTER;
                Function1<ProcessingMode, Unit> listener = sheet.getOptionListener();
                // With no listener set, the choice is dropped, but the sheet is still dismissed
                // below.
                if(listener != null) {
                    listener.invoke(processingMode);
                }

                // Dismissing while allowing state loss avoids the IllegalStateException that a
                // plain dismiss throws once the host state has been saved.
                sheet.dismissAllowingStateLoss();
                return;
            }
            default: {
                ProcessingMode processingMode = ProcessingMode.AUDIO_MASTER;
                Function1<ProcessingMode, Unit> listener = sheet.getOptionListener();
                if(listener != null) {
                    listener.invoke(processingMode);
                }

                sheet.dismissAllowingStateLoss();
                return;
            }
            case 2: {
                ProcessingMode processingMode = ProcessingMode.VIDEO_VERB;
                Function1<ProcessingMode, Unit> listener = sheet.getOptionListener();
                if(listener != null) {
                    listener.invoke(processingMode);
                }

                sheet.dismissAllowingStateLoss();
                return;
            }
            case 1: {
                ProcessingMode processingMode = ProcessingMode.AUDIO_FIX;
                Function1<ProcessingMode, Unit> listener = sheet.getOptionListener();
                if(listener != null) {
                    listener.invoke(processingMode);
                }

                sheet.dismissAllowingStateLoss();
                return;
            }
            case 0: {
                ProcessingMode processingMode = ProcessingMode.SAVE;
                Function1<ProcessingMode, Unit> listener = sheet.getOptionListener();
                if(listener != null) {
                    listener.invoke(processingMode);
                }

                sheet.dismissAllowingStateLoss();
                return;
            }
        }
    }
}
