/*
 * Cuts a time range out of an MP4 file in the background with mp4parser and writes the result to a
 * new file. The constructor takes the range in milliseconds and stores it in seconds. execute
 * needs the source path and an output path without extension. The cut points are snapped to nearby
 * sync samples of the first track that has any, and every track is then cropped to the matching
 * samples and rebuilt into a movie. Progress of 0, 10 and 70 percent and the final success flag go
 * to the parent.
 */
package com.tellavel.tools.mp4cutter.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CutMp4Task extends AsyncTask<String, Integer, Boolean> {
  double  startTime;
  double  endTime;

  Context context;
  TaskParent parent;

  public CutMp4Task(TaskParent parent, Context context, int startTime,
    int endTime) {
    this.parent = parent;
    this.context = context;
    this.startTime = startTime / 1000.0;
    this.endTime = endTime / 1000.0;
  }

  @Override
  protected Boolean doInBackground(String... params) {
    publishProgress(0);
    try {
      // load movie
      String filePath = params[0];
      File f = new File(filePath);
      // Opening the file makes a missing source fail here with FileNotFoundException, which the
      // catch below turns into false.
      new FileInputStream(f).close();
      Movie movie = MovieCreator.build(filePath);

      // update the track
      List<Track> tracks = movie.getTracks();
      // The original tracks stay in the local list as crop sources while the movie is emptied for
      // the cropped ones.
      movie.setTracks(new LinkedList<Track>());
      // remove all tracks we will create new tracks from the old

      double start = -1;
      double end = -1;
      boolean isCorrected = false;

      // move cut points to the next sync sample (I-Frame)
      for (Track track : tracks) {
        if (track.getSyncSamples() != null
          && track.getSyncSamples().length > 0) {
        	if(isCorrected)
        		break;
          start = correctTimeToNextSyncSample(track, startTime);
          end = correctTimeToNextSyncSample(track, endTime);
          isCorrected = true;
        }
      }
      Log.i("Beka", "startTime: " + startTime + ", start: " + start
        + ", endTime: " + endTime + ", end: " + end);
      // Snapping happens only within 0.75 s, e.g. a start of 3.1 s with a sync sample at 3.5 s
      // moves to 3.5. If no track had sync samples, start and end stay -1, so non-negative times
      // are left unchanged.
      if (Math.abs(start - startTime) < 0.75)
        startTime = start;
      if (Math.abs(end - endTime) < 0.75)
        endTime = end;
      publishProgress(10);
      long currentSample = 0;
      double currentTime = 0;
      for (Track track : tracks) {
        currentSample = 0;
        currentTime = 0;
        long startSample = -1;
        long endSample = -1;
        // startSample ends as the last sample starting at or before startTime. With 1001/30000 s
        // per sample and a startTime of 2.0, sample 59 starts at 1.969 s and sample 60 at 2.002 s,
        // so startSample is 59.
        for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
          TimeToSampleBox.Entry entry = track.getDecodingTimeEntries()
            .get(i);
          for (int j = 0; j < entry.getCount(); j++) {
            // entry.getDelta() is the amount of time the current sample
            // covers.

            if (currentTime <= startTime) {
              // current sample is still before the new starttime
              startSample = currentSample;
            }
            // The break leaves only this entry's loop; a later entry breaks on its first sample,
            // because the time is already past endTime.
            if (currentTime <= endTime) {
              // current sample is after the new start time and still
              // before the new endtime
              endSample = currentSample;
            } else {
              // current sample is after the end of the cropped video
              break;
            }
            currentTime += (double) entry.getDelta()
              / (double) track.getTrackMetaData().getTimescale();
            currentSample++;
          }
        }
        Log.i("Beka", "Start Sample: " + startSample + ", End Sample: "
          + endSample);
        movie.addTrack(new CroppedTrack(track, startSample, endSample));
      }
      publishProgress(70);
      // save file to output
      Container out = new DefaultMp4Builder().build(movie);

      Log.i("Beka", "file: " + params[1]);
      // ".mp4" is appended to the output path, and its parent directories are created before the
      // stream opens.
      File file = new File(params[1] + ".mp4");
      Log.i("Beka", "file1: " + params[1]);
      String path = params[1].substring(0, params[1].lastIndexOf('/'));
      new File(path).mkdirs();
      if (!file.exists())
        file.createNewFile();
      Log.i("Beka", "file2: " + params[1]);
      FileOutputStream fos = new FileOutputStream(file);
      try {
        FileChannel fc = fos.getChannel();
        out.writeContainer(fc);
      } finally {
        fos.close();
      }
    } catch (FileNotFoundException e) {
      Log.e("Beka", e.getMessage());
      return false;
    } catch (IOException e) {
      Log.e("Beka", e.getMessage());
      return false;
    }
    return true;
  }

  @Override
  protected void onProgressUpdate(Integer... param) {
    parent.reportProgress(param[0]);
  }

  @Override
  protected void onPostExecute(Boolean res) {
    parent.reportDone(res);
  }

  /**
   * Returns the time of the first sync sample strictly later than cutHere, or the last one if none
   * is later; sync samples at 0, 2 and 4 s give 4 for a cutHere of 2.0 and also for 5. The binary
   * search for the 1-based sample numbers needs the sync sample array sorted.
   */
  private double correctTimeToNextSyncSample(Track track, double cutHere) {
    double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
    long currentSample = 0;
    double currentTime = 0;
    for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
      TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
      for (int j = 0; j < entry.getCount(); j++) {
        // sample numbers start at 1 but we count from zero, therefore +1
        if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
          timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(),
            currentSample + 1)] = currentTime;
        }
        currentTime += (double) entry.getDelta()
          / (double) track.getTrackMetaData().getTimescale();
        currentSample++;
      }
    }
    for (double timeOfSyncSample : timeOfSyncSamples) {
      if (timeOfSyncSample > cutHere) {
        return timeOfSyncSample;
      }
    }
    return timeOfSyncSamples[timeOfSyncSamples.length - 1];
  }
}
