/*
 * Lists Recording items and plays them through one MediaPlayer shared by all rows.
 * playingRecording and the isPlaying flag on that item decide which row shows the pause icon. A
 * play tap always stops the current player first, then starts the tapped clip unless it was the
 * one playing, so one button both plays and stops. Delete and row taps only report positions
 * through RecordItemAction. The caller owns the list, and changes to it must be reported to the
 * adapter.
 */
package com.drarovex.koreatech.tools.fakecall.recordvoice;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovex.koreatech.tools.fakecall.R;

import java.util.ArrayList;

/**
 * Lists saved clips. One clip plays at a time; starting another stops the one playing.
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.ViewHolder> {

    /**
     * Implemented by the screen that owns the list; positions are adapter positions at the moment
     * of the tap.
     */
    public interface RecordItemAction {
        void onDeleteItem(int position);

        void onChooseItem(int position);
    }

    private Context context;
    private ArrayList<Recording> recordingArrayList;
    private RecordItemAction action;
    /**
     * Null whenever nothing is playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The one item whose playing flag is true, or null.
     */
    private Recording playingRecording;

    public RecordingAdapter(Context context, ArrayList<Recording> recordingArrayList, RecordItemAction action) {
        this.context = context;
        this.recordingArrayList = recordingArrayList;
        this.action = action;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recording, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Recording recording = recordingArrayList.get(position);
        holder.textViewName.setText(recording.getFileName());
        // The playing row shows pause and every other row shows play.
        holder.imageViewPlay.setImageResource(recording.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public int getItemCount() {
        return recordingArrayList.size();
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException in some player states; catching it lets
                // release still run.
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingRecording != null) {
            playingRecording.setPlaying(false);
            playingRecording = null;
        }
        // Rebinds every row, so the previous row's pause icon turns back to play.
        notifyDataSetChanged();
    }

    private void startPlaying(Recording recording) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(recording.getUri());
            mediaPlayer.prepare();
            // A clip that ends on its own goes through stopPlaying, which resets the icon and
            // frees the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        recording.setPlaying(true);
        playingRecording = recording;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        ImageView imageViewPlay;
        ImageView imageViewDelete;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textViewName);
            imageViewPlay = itemView.findViewById(R.id.imageViewPlay);
            imageViewDelete = itemView.findViewById(R.id.imageViewDelete);

            imageViewPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Recording recording = recordingArrayList.get(position);
                    // Read before stopPlaying clears the flag. Example: tapping the playing row A
                    // stops it and starts nothing; tapping B while A plays stops A and starts B.
                    boolean wasPlaying = recording.isPlaying();
                    stopPlaying();
                    if (!wasPlaying) {
                        startPlaying(recording);
                    }
                }
            });
            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The owner does the removal itself and must notify the adapter
                        // afterwards.
                        action.onDeleteItem(position);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        action.onChooseItem(position);
                    }
                }
            });
        }
    }
}
