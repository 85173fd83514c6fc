package in.b202.card28.Chat;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Plays audio from a socket by copying it into a pipe whose read end is the MediaPlayer data
 * source.
 */
public class ChatPlayBack extends AsyncTask {
    private Socket _mStream;
    private MediaPlayer _mMediaPlayer;
    private boolean stopPlay = false;
    private Object syncObject = new Object();

    public ChatPlayBack(int bufferSize) {
        _mMediaPlayer = new MediaPlayer();
        _mMediaPlayer.setLooping(false);
        // On completion the player is released and the playback loop is woken to finish.
        _mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("Audio", "Finished playing");
                _mMediaPlayer.release();
                _mMediaPlayer = null;
                synchronized (syncObject) {
                    stopPlay = true;
                    syncObject.notifyAll();
                }
            }
        });
        _mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts playback only once preparation is done.
                mp.start();
            }
        });
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{null});
    }

    public void startPlayBack(Socket inputStream) {
        synchronized (syncObject) {
            _mStream = inputStream;
            syncObject.notifyAll();
        }
    }

    public void stopPlay() {
        synchronized (syncObject) {
            stopPlay = true;
            syncObject.notifyAll();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        synchronized(syncObject) {
            try {
                // Blocks until startPlayBack supplies the socket or stopPlay is called; stopPlay
                // here leaves _mStream null and ends the task.
                while (_mStream == null && !stopPlay)
                    syncObject.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (_mStream == null)
                return null;
        }
        FileOutputStream inputStream;
        ParcelFileDescriptor[] descriptors;
        try {
            descriptors = ParcelFileDescriptor.createPipe();
            inputStream = new FileOutputStream(descriptors[1].getFileDescriptor());
            _mMediaPlayer.setDataSource(descriptors[0].getFileDescriptor());
            // Prepares in the background, as the data this thread writes below arrives;
            // onPrepared then starts playback.
            _mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        int readByte;
        byte buffer[] = new byte[1024];
        // Copy the socket into the player's pipe; a read or write error stops playback
        while (true) {
            try {
                while ((readByte = _mStream.getInputStream().read(buffer)) != -1) {
                    inputStream.write(buffer, 0, readByte);
                }
            } catch (IOException e) {
                e.printStackTrace();
                stopPlay();
            }
            try {
                // Closing the pipe's write end lets the player see the end of the stream.
                descriptors[0].close();
                descriptors[1].close();
                _mStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (syncObject) {
                // Once the socket reaches end of stream, waits for completion or stopPlay before
                // ending the task, and frees a player that did not complete.
                try {
                    while (!stopPlay)
                        syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (_mMediaPlayer != null) {
                    _mMediaPlayer.release();
                    _mMediaPlayer = null;
                }
            }
            return null;
        }
    }
}
