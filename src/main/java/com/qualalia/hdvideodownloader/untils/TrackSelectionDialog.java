/*
 * Builds a single-choice quality list for an ExoPlayer DefaultTrackSelector. It picks one renderer
 * (video with tracks, else audio with tracks) and lists "Auto" followed by each of that renderer's
 * tracks, labelled by height and bitrate. The current selection override, if any, sets which item
 * starts checked. Choosing an item clears or sets the override on that renderer and dismisses the
 * dialog. onCreateDialog fills rendererIndex, trackGroups and itemTracks, and applySelection later
 * uses them to turn a list position back into a group and track.
 */
package com.qualalia.hdvideodownloader.untils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.qualalia.hdvideodownloader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Quality picker: lists "Auto" plus every track of the video renderer (or the audio renderer when
 * there is no video) and applies the choice as a selection override on the track selector.
 */
public class TrackSelectionDialog extends DialogFragment {
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * INDEX_UNSET means no renderer was found; applySelection then does nothing, so the list holds
     * only "Auto".
     */
    private int rendererIndex = C.INDEX_UNSET;
    private TrackGroupArray trackGroups;
    // For list item i (after "Auto"): its group index and track index.
    private final List<int[]> itemTracks = new ArrayList<>();

    /**
     * Applies the same renderer search as the dialog, so a caller can skip showing a list that
     * would hold only "Auto".
     */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        if (trackSelector == null) {
            return false;
        }
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        return info != null && findRenderer(info) != C.INDEX_UNSET;
    }

    /**
     * The selector and listener are set directly on the new instance and read when the dialog
     * builds its list.
     */
    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector,
                                                              DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<String> labels = new ArrayList<>();
        labels.add("Auto");
        int checkedItem = 0;
        // Reset before every build so a rebuilt dialog neither keeps stale tracks nor appends to
        // the previous list.
        itemTracks.clear();
        rendererIndex = C.INDEX_UNSET;
        trackGroups = null;

        MappedTrackInfo info = trackSelector != null ? trackSelector.getCurrentMappedTrackInfo() : null;
        if (info != null) {
            rendererIndex = findRenderer(info);
        }
        if (info != null && rendererIndex != C.INDEX_UNSET) {
            trackGroups = info.getTrackGroups(rendererIndex);
            DefaultTrackSelector.SelectionOverride override =
                    trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup group = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    itemTracks.add(new int[]{groupIndex, trackIndex});
                    // labels.size() before the add is the item's number counting from 1, because
                    // "Auto" is item 0; the first track gets 1.
                    labels.add(buildLabel(group.getFormat(trackIndex), labels.size()));
                    // Only the override's first track is matched, so checkedItem stays 0 ("Auto")
                    // when there is no override or no match.
                    if (override != null && override.groupIndex == groupIndex
                            && override.length > 0 && override.tracks[0] == trackIndex) {
                        checkedItem = labels.size() - 1;
                    }
                }
            }
        }

        return new AlertDialog.Builder(requireContext(), R.style.NK)
                .setTitle("Select Quality")
                .setSingleChoiceItems(labels.toArray(new String[0]), checkedItem, (dialog, which) -> {
                    // Position 0 is "Auto"; position n maps to itemTracks.get(n - 1), since
                    // itemTracks has no entry for "Auto".
                    applySelection(which);
                    dismiss();
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The fragment's own dismissal runs first, then the caller's listener receives the same
        // dialog.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    private void applySelection(int which) {
        if (trackSelector == null || rendererIndex == C.INDEX_UNSET) {
            return;
        }
        if (which == 0) {
            // Clearing this renderer's overrides returns the choice of track to the selector.
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .clearSelectionOverrides(rendererIndex));
        } else {
            int[] track = itemTracks.get(which - 1);
            // A one-track override pins playback to that track of that group, using the same
            // trackGroups the list was built from.
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setSelectionOverride(rendererIndex, trackGroups,
                            new DefaultTrackSelector.SelectionOverride(track[0], track[1])));
        }
    }

    // The video renderer with tracks, else the audio renderer with tracks, else INDEX_UNSET.
    private static int findRenderer(MappedTrackInfo info) {
        int audioIndex = C.INDEX_UNSET;
        // Renderers are scanned in order: the first video renderer with tracks wins at once, and
        // the first audio renderer with tracks is remembered as the fallback.
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (!hasTracks(info.getTrackGroups(i))) {
                continue;
            }
            int type = info.getRendererType(i);
            if (type == C.TRACK_TYPE_VIDEO) {
                return i;
            } else if (type == C.TRACK_TYPE_AUDIO && audioIndex == C.INDEX_UNSET) {
                audioIndex = i;
            }
        }
        return audioIndex;
    }

    private static boolean hasTracks(TrackGroupArray groups) {
        // A renderer counts only when at least one of its groups holds a track; an array of empty
        // groups is treated as having none.
        for (int i = 0; i < groups.length; i++) {
            if (groups.get(i).length > 0) {
                return true;
            }
        }
        return false;
    }

    // "720p • 1.2 Mbps"; parts without a value are left out.
    private static String buildLabel(Format format, int number) {
        StringBuilder label = new StringBuilder();
        if (format.height != Format.NO_VALUE) {
            label.append(format.height).append("p");
        }
        if (format.bitrate != Format.NO_VALUE) {
            if (label.length() > 0) {
                label.append(" • ");
            }
            // 1,200,000 gives "1.2 Mbps"; below one million integer division truncates, so 850,500
            // gives "850 kbps".
            if (format.bitrate >= 1000000) {
                label.append(String.format(Locale.US, "%.1f Mbps", format.bitrate / 1000000.0));
            } else {
                label.append(String.format(Locale.US, "%d kbps", format.bitrate / 1000));
            }
        }
        // When both height and bitrate are NO_VALUE, the label falls back to the item number, such
        // as "Track 3".
        if (label.length() == 0) {
            label.append("Track ").append(number);
        }
        return label.toString();
    }
}
