/*
 * Lets the user pick a video through BrowseActivity, mark a start and an end on a seek bar counted
 * in milliseconds, and cut that range with CutMp4Task. onActivityResult sets the shared state:
 * videoPath, videoName and seekBackground. The seek listener and the mark buttons do nothing until
 * a pick has created seekBackground. cut() opens a progress dialog and starts the task, which
 * answers through reportProgress and reportDone, so those callbacks rely on cut() having set
 * progressDialog first.
 */
package com.tellavel.tools.mp4cutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tellavel.tools.mp4cutter.custom.MyUtils;
import com.tellavel.tools.mp4cutter.custom.SeekBarBackground;
import com.tellavel.tools.mp4cutter.custom.SurfaceBackground;
import com.tellavel.tools.mp4cutter.task.CutMp4Task;
import com.tellavel.tools.mp4cutter.task.TaskParent;

import java.io.IOException;

/**
 * Launcher screen: picks a video through BrowseActivity, marks a range on the seek bar and cuts it
 * into <external storage>/mp4cutter/<name>_cut.mp4.
 */
public class MainActivity extends Activity implements TaskParent {

    /**
     * Request code that onActivityResult matches before it reads BrowseActivity's extras.
     */
    static final int REQUEST_BROWSE = 1;

    SeekBar seekBar;
    View preview;
    /**
     * Holds the marks and the current position for drawing. It is null until the first pick, which
     * is why every handler checks it.
     */
    SeekBarBackground seekBackground;
    /**
     * Full path of the picked file, or null before any pick; cut() treats null as nothing picked.
     */
    String videoPath;
    String videoName;
    /**
     * Made anew for each cut; the task's callbacks always reach the latest one.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        preview = findViewById(R.id.preview);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Passes the thumb position to the background so the drawn range follows it, then
            // redraws the bar.
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (seekBackground != null) {
                    seekBackground.setProgress(progress);
                    seekBar.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        findViewById(R.id.button_browse).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, BrowseActivity.class), REQUEST_BROWSE);
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (seekBackground != null) {
                    // Marks the current position in milliseconds, because the bar's max is the
                    // video's duration.
                    seekBackground.startRecord(seekBar.getProgress());
                    seekBar.invalidate();
                }
            }
        });
        findViewById(R.id.button_end).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (seekBackground != null) {
                    seekBackground.endRecord(seekBar.getProgress());
                    seekBar.invalidate();
                }
            }
        });
        findViewById(R.id.button_cut).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cut();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled browses and other requests are ignored, so data is only read when it carries a
        // pick.
        if (requestCode != REQUEST_BROWSE || resultCode != RESULT_OK)
            return;
        // PATH ends with "/", so the file is PATH + NAME. BrowseActivity opens in this folder next.
        videoName = data.getStringExtra("NAME");
        videoPath = data.getStringExtra("PATH") + videoName;
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("last_path", MyUtils.getFolder(videoPath)).apply();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // Duration metadata is a millisecond string, so "2000" gives a 2000-step bar in which one
        // step is one millisecond.
        int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // Frame at time 0, used for the preview; it may be null.
        Bitmap frame = retriever.getFrameAtTime(0);
        // release() is declared to throw IOException, so it is caught and logged and the pick goes
        // on.
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e("Beka", e.getMessage());
        }

        // Progress returns to zero for the new video. The listener may still hand that zero to the
        // previous background, which is replaced two lines below.
        seekBar.setProgress(0);
        seekBar.setMax(duration);
        // A new background for each video drops the old marks. The second argument is the cut
        // button's text size, truncated to int.
        seekBackground = new SeekBarBackground(duration, (int) ((Button) findViewById(R.id.button_cut)).getTextSize());
        seekBar.setBackground(seekBackground);
        preview.setBackground(new SurfaceBackground(this, frame));
    }

    private void cut() {
        // A mark of -1 means it was never set. seekBackground is set together with videoPath, so
        // the short-circuit keeps it non-null here.
        if (videoPath == null || seekBackground.getStartRecord() == -1 || seekBackground.getEndRecord() == -1) {
            Toast.makeText(this, "Pick a video and set the start and end marks first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the last extension is removed, so "clip.mp4" gives ".../mp4cutter/clip_cut" and
        // "clip" gives "clip_cut". No extension is added here.
        int dot = videoName.lastIndexOf(".");
        String out = Environment.getExternalStorageDirectory().getPath() + "/mp4cutter/"
                + (dot >= 0 ? videoName.substring(0, dot) : videoName) + "_cut";

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cutting...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled, so it stays up until reportDone dismisses it; the
        // horizontal style shows the percent.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The activity serves both as the context and as the TaskParent. Its arguments are the
        // marks in milliseconds, then the source path and the output name.
        new CutMp4Task(this, this, seekBackground.getStartRecord(), seekBackground.getEndRecord())
                .execute(videoPath, out);
    }

    @Override
    public void reportProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    @Override
    public void reportDone(boolean success) {
        // Dismisses the dialog before the toast, whatever the outcome.
        progressDialog.dismiss();
        Toast.makeText(this, success ? "The cut video is saved in mp4cutter." : "Failed to cut the video.",
                Toast.LENGTH_SHORT).show();
    }
}
