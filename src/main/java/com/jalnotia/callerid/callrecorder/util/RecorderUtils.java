/*
 * Builds the recorder's dialogs on the com.rey.material dialog classes. These are a player that
 * owns a MediaPlayer for the life of its dialog, a remark editor that updates the row in memory
 * and then in RecordCallDb, and an upload path that picks between a confirm dialog, a data-use
 * dialog or a direct UploadRecorder.startUpload from a saved preference. There is also a
 * microphone guide that requests RECORD_AUDIO with REQUEST_RECORD_AUDIO once it closes, and a
 * non-cancelable wait dialog.
 */
package com.jalnotia.callerid.callrecorder.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.CheckAudioPermission;
import com.jalnotia.callerid.callrecorder.adapter.BaseRecyleAdapter;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.uploadrecord.UploadRecorder;
import com.jalnotia.callerid.callrecorder.view.BubblePopupWindow;
import com.jalnotia.callerid.util.AppUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

import java.util.Locale;

/**
 * The recorder's dialogs (play, remark, upload, microphone guide, loading) and layout helpers.
 */
public class RecorderUtils {

    /**
     * Request code for RECORD_AUDIO; RecorderActivity.onRequestPermissionsResult matches it to
     * switch the recorder on.
     */
    public static final int REQUEST_RECORD_AUDIO = 7001;

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params carry no margins are left untouched.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /** Plays a recording: play/pause, a seek bar and the time played. */
    public static void openAudioPlayDialog(final Context context, String filename, String filepath) {
        // The player is prepared before any dialog exists, so a missing or unreadable file only
        // shows a toast.
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filepath);
            player.prepare();
        } catch (Exception e) {
            // Released on failure because no dismiss listener exists yet to free it.
            player.release();
            Toast.makeText(context, context.getString(R.string.record_play_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.SimpleDialogLight);
        dialog.contentView(R.layout.dialog_audio_play);
        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) dialog.findViewById(R.id.play_title)).setText(filename);
        final TextView button = (TextView) dialog.findViewById(R.id.play_button);
        final TextView time = (TextView) dialog.findViewById(R.id.play_time);
        final SeekBar seek = (SeekBar) dialog.findViewById(R.id.play_seek);
        // Duration in ms drives both the seek bar range and the total in the time text.
        final int duration = player.getDuration();
        seek.setMax(duration);
        final Handler handler = new Handler();
        // Refreshes the seek bar and time every 500 ms while playing. It stops rescheduling itself
        // once the player is paused or finished, so each play click posts it anew.
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                seek.setProgress(player.getCurrentPosition());
                time.setText(clock(player.getCurrentPosition()) + " / " + clock(duration));
                if (player.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        };
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    button.setText(R.string.record_play);
                } else {
                    player.start();
                    button.setText(R.string.record_pause);
                    // Restarts the refresh loop that stopped when playback paused.
                    handler.post(tick);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the button and display on completion so the next click plays again.
                button.setText(R.string.record_play);
                seek.setProgress(0);
                time.setText(clock(0) + " / " + clock(duration));
            }
        });
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; the tick's own setProgress calls would otherwise seek the
                // player to where it already is.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The pending tick is removed before release so it never queries a released
                // player.
                handler.removeCallbacks(tick);
                player.release();
            }
        });
        // Playback begins as soon as the dialog opens, with the button already showing pause.
        player.start();
        button.setText(R.string.record_pause);
        handler.post(tick);
        dialog.show();
    }

    /**
     * Formats ms as mm:ss without wrapping minutes; for example 75300 ms gives 01:15.
     */
    private static String clock(int ms) {
        return String.format(Locale.ENGLISH, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** Edits a recording's remark; the list shows it at once, the database keeps it. */
    public static void openRemarkDialog(final Context context, final RecordCall recordCall,
            final BaseRecyleAdapter<RecordCall> adapter) {
        new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final EditText text = (EditText) dialog.findViewById(R.id.remark_text);
                // A null remark leaves the field empty.
                if (recordCall.getRemark() != null) {
                    text.setText(recordCall.getRemark());
                }
                dialog.findViewById(R.id.remark_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.remark_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The remark is trimmed; an all-space entry is stored as an empty string.
                        final String remark = text.getText().toString().trim();
                        // The in-memory row and the list update at once; the database write, keyed
                        // by the file path, runs on a separate thread so the UI does not wait.
                        recordCall.setRemark(remark);
                        adapter.notifyDataSetChanged();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RecordCallDb.get().updateRemarkData(recordCall.getFilepath(), remark);
                            }
                        }).start();
                        dialog.dismiss();
                    }
                });
            }
        }.contentView(R.layout.dialog_remark).build(context).show();
    }

    /**
     * Asks before uploading one recording (unless the user chose not to be asked; then only on
     * mobile data), then uploads it.
     */
    public static void uploadTipsDialog(final Context context, final RecordCall recordCall) {
        // Once the user has opted out of the dialog, AppUtils.isTraffic decides: if true, the
        // data-use dialog with the file size is shown first, otherwise the upload starts directly.
        if (AppPreferences.getIsShowUploadTipDialog()) {
            if (AppUtils.isTraffic(context)) {
                openTrafficTipDialog(context, recordCall);
            } else {
                UploadRecorder.startUpload(context, recordCall);
            }
            return;
        }
        new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final CheckBox noTip = (CheckBox) dialog.findViewById(R.id.record_upload_dialog_rb);
                // The traffic note appears only when AppUtils.isTraffic is true.
                dialog.findViewById(R.id.record_upload_dialog_traffic)
                        .setVisibility(AppUtils.isTraffic(context) ? View.VISIBLE : View.GONE);
                // The whole row toggles the checkbox, not just the box itself.
                dialog.findViewById(R.id.ll_no_tip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noTip.toggle();
                    }
                });
                dialog.findViewById(R.id.record_upload_dialog_confirm_fl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The opt-out is saved only on confirm; cancelling or closing keeps the
                        // dialog for next time.
                        if (noTip.isChecked()) {
                            AppPreferences.setIsShowUploadTipDialog(true);
                        }
                        dialog.dismiss();
                        // Dismissed before the upload starts, so the dialog is gone whatever the
                        // upload does.
                        UploadRecorder.startUpload(context, recordCall);
                    }
                });
                View.OnClickListener close = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                // Cancel and close share one listener that only dismisses, so neither uploads.
                dialog.findViewById(R.id.ll_cancle).setOnClickListener(close);
                dialog.findViewById(R.id.record_upload_dialog_close).setOnClickListener(close);
            }
        }.contentView(R.layout.dialog_record_upload).build(context).show();
    }

    /**
     * Shows the recording's size string, formatted as "%.1fKB" when CallRecorder stored it, and
     * uploads only if the user confirms.
     */
    private static void openTrafficTipDialog(final Context context, final RecordCall recordCall) {
        new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) dialog.findViewById(R.id.dialog_traffic_upload_filesize)).setText(recordCall.getFilesizestring());
                dialog.findViewById(R.id.dialog_traffic_stop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.dialog_traffic_upload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        UploadRecorder.startUpload(context, recordCall);
                    }
                });
            }
        }.contentView(R.layout.dialog_traffic_tip).build(context).show();
    }

    /** A one-time tip bubble on the view, shown once the view is on screen. */
    public static void openBubblePopupWindow(final Context context, final View anchor, final String text) {
        // Posted so it runs after the anchor's pending layout.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // An anchor without a window token is detached, so no bubble is shown.
                if (anchor.getWindowToken() == null) {
                    return;
                }
                BubblePopupWindow bubble = new BubblePopupWindow(context);
                bubble.setText(text);
                bubble.show(anchor);
            }
        });
    }

    /**
     * Explains that the recorder needs the microphone and, when closed, asks for it. Returns null
     * (and shows nothing) when the microphone is already allowed.
     */
    public static Dialog openGuideDialog(final Context context) {
        // Returns null here, and callers must handle it, when the microphone is already allowed.
        if (CheckAudioPermission.isAudioPermission()) {
            return null;
        }
        final SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogLight);
        dialog.message(R.string.record_guide_message).title(R.string.record_guide_title)
                .positiveAction(R.string.record_guide_ok)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        // The request is made on any dismissal, from the button or otherwise.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Requesting needs an Activity; from any other context the dialog closes without
                // asking. The answer goes to that activity's onRequestPermissionsResult with
                // REQUEST_RECORD_AUDIO.
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /** A wait dialog; the caller dismisses it. */
    public static SimpleDialog openLoadingDialog(Context context) {
        SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogLight);
        // Not cancelable, so only the caller's dismiss closes it.
        dialog.message(R.string.record_uploading).cancelable(false);
        dialog.show();
        return dialog;
    }
}
