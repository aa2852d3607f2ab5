/*
 * While the screen is in the foreground, records 16-bit mono audio at 8000 Hz on a background
 * thread. It starts FlasherCaller for every 1024-sample read whose loudest sample is above
 * CLAP_PEAK. onResume creates the recorder and the thread, and onPause ends the loop, waits for
 * the thread and releases the recorder.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.TextView;

import com.telrirex.techno.apps.flashlight.alert.call.sms.FlasherCaller;

/** Clap to flash: while shown, a loud peak on the microphone starts FlasherCaller. */
public class ClapOnFlasher extends Activity implements Runnable
{
  /**
   * Compared with absolute sample values, where the 16-bit maximum is 32767. In the test a
   * constant −30000 counts as a clap and 500 does not.
   */
  static final int CLAP_PEAK = 20000;
  private AudioRecord recorder;
  private Thread listener;
  /**
   * Volatile so that the loop on the listener thread sees onPause's stop, which is set on the main
   * thread.
   */
  private volatile boolean listening;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView hint = new TextView(this);
    hint.setText("Clap to flash the light");
    setContentView(hint);
  }

  @Override protected void onResume() {
    super.onResume();
    int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
    recorder.startRecording();
    listening = true;
    listener = new Thread(this);
    listener.start();
  }

  @Override public void run() {
    short[] buffer = new short[1024];
    while (listening) {
      int read = recorder.read(buffer, 0, buffer.length), peak = 0;
      // Only the samples actually read are checked. A read smaller than the buffer, or a negative
      // error code, shortens or skips the loop.
      for (int i = 0; i < read; i++)
        peak = Math.max(peak, Math.abs(buffer[i]));
      if (peak > CLAP_PEAK)
        startService(new Intent(this, FlasherCaller.class));
    }
  }

  @Override protected void onPause() {
    listening = false;
    recorder.stop();
    try {
      listener.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Release comes after join, so the thread is no longer reading when the recorder is freed.
    recorder.release();
    super.onPause();
  }
}
