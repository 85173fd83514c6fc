/*
 * A single shared instance records microphone audio to one fixed 3GP file on external storage and
 * plays any given file path once. Recording needs startRecording then stopRecording on the same
 * instance, since the recorder lives in a field between the two calls. Each playFile call builds
 * its own MediaPlayer, which frees itself when playback completes. getAudioFile and
 * getNewPlaybackFile hand out the two fixed paths to callers that send or receive audio files.
 */
package in.b202.card28.Chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class AudioRecordPlayback {
    /**
     * Both paths are fixed when the instance is built, so every new recording overwrites the same
     * rec.3gp.
     */
    private String recFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rec.3gp";
    private String playFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/play.3gp";
    private static AudioRecordPlayback _mAudio;

    private MediaRecorder _mMediaRecorder;
    private MediaPlayer _mMediaPlayer;

    private AudioRecordPlayback(Context context) {

    }

    /**
     * Creates the instance on the first call; later calls return that same object and ignore their
     * context argument.
     */
    public static AudioRecordPlayback getInstance(Context context) {
        if (_mAudio == null) {
            _mAudio = new AudioRecordPlayback(context);
        }
        return _mAudio;
    }

    /**
     * The setters run in the order MediaRecorder requires: source, then format, then encoder and
     * file, then prepare and start.
     */
    public void startRecording() {
        Log.i("Audio", "Start Recording");
        _mMediaRecorder = new MediaRecorder();
        _mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        _mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        _mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        _mMediaRecorder.setOutputFile(recFileName);
        try {
            _mMediaRecorder.prepare();
        } catch (IOException e) {
            // A recorder that could not be prepared is released and not started.
            e.printStackTrace();
            _mMediaRecorder.release();
            _mMediaRecorder = null;
            return;
        }
        _mMediaRecorder.start();
    }

    /**
     * Requires a recording started by startRecording; after a failed prepare the recorder field is
     * null here.
     */
    public void stopRecording() {
        Log.i("Audio", "Stop Recording");
        _mMediaRecorder.stop();
        _mMediaRecorder.release();
        _mMediaRecorder = null;
    }

    /**
     * Prepares synchronously on the calling thread, so a large or slow file delays the caller
     * until playback starts.
     */
    public void playFile(String file) {
        Log.i("Playback", "Will be playing file here");
        try{
            // A player from an earlier call is replaced and releases itself when it finishes.
            _mMediaPlayer = new MediaPlayer();
            _mMediaPlayer.setDataSource(file);
            _mMediaPlayer.setLooping(false);
            _mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i("Audio", "Finished playing");
                    // Releases the player that finished, which a later playFile call may already
                    // have replaced.
                    mp.release();
                    if (_mMediaPlayer == mp)
                        _mMediaPlayer = null;
                }
            });
            _mMediaPlayer.prepare();
            _mMediaPlayer.start();

        } catch(IOException e) {
            // The player that failed to load is freed, and the field is cleared.
            e.printStackTrace();
            _mMediaPlayer.release();
            _mMediaPlayer = null;
        }
    }

    public String getAudioFile() {
        return recFileName;
    }

    public String getNewPlaybackFile() {
        return playFileName;
    }
}
