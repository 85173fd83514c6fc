/*
 * Plays mono 16-bit little-endian PCM read from a SocketChannel. The constructor builds a
 * streaming AudioTrack and starts a background task, which waits until startPlayBack hands it a
 * channel or stopPlay is called. The task then reads bytes, packs whole byte pairs into shorts and
 * writes them to the track. It stops when the channel ends, a read fails or stopPlay is set, and
 * stopPlay is volatile so the read loop sees it without taking syncObject.
 */
package in.b202.card28.Chat;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class ChatPlayBackV3 extends AsyncTask {
    private SocketChannel _mStream;
    private AudioTrack _mTrack;
    private volatile boolean stopPlay = false;
    private Object syncObject = new Object();
    int _mBufferSize;

    public ChatPlayBackV3(int channel, int audioFormat, int sampleRate) {
        // The track gets twice the platform minimum buffer for mono at the given rate and
        // encoding.
        _mBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                audioFormat);

        _mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, audioFormat, _mBufferSize*2, AudioTrack.MODE_STREAM);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object)null);
    }

    public void startPlayBack(SocketChannel stream) {
        synchronized (syncObject) {
            _mStream = stream;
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
        synchronized (syncObject){
            try {
                // A startPlayBack made before this wait is kept.
                while (_mStream == null && !stopPlay)
                    syncObject.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If stopPlay arrived before any stream, the task ends without starting the track.
            if (_mStream == null)
                return null;
        }

        int read;
        _mTrack.play();

        // The read buffer holds 2*_mBufferSize bytes and the short array _mBufferSize samples, so
        // a full buffer always decodes into it; a 3528-byte minimum gives 7056 bytes and at most
        // 3528 shorts.
        ByteBuffer _mReadBuffer = ByteBuffer.allocate(2*_mBufferSize);
        short [] _mWriteBuffer = new short[_mBufferSize];
        // Little-endian order makes getShort take the low byte of each pair first.
        _mReadBuffer.order(ByteOrder.LITTLE_ENDIAN);

        _mReadBuffer.clear();

        while (!stopPlay) {
            Log.i("Audio Playback", "In While loop");
            while (true) {
                try {
                    read = _mStream.read(_mReadBuffer);
                    if(read != -1) {
                        Log.i("Audio Read", "Read " + read + " bytes");
                        int newLen = 0;
                        // Decodes the bytes read so far; an odd last byte is kept for the next read.
                        _mReadBuffer.flip();
                        while (_mReadBuffer.remaining() > 1) {
                            _mWriteBuffer[newLen] = _mReadBuffer.getShort();
                            ++newLen;
                        }
                        _mReadBuffer.compact();
                        // The non-blocking write takes only as many samples as the track can hold
                        // now, and the loop does not resend the rest.
                        if(newLen > 0)
                            _mTrack.write(_mWriteBuffer, 0, newLen,  AudioTrack.WRITE_NON_BLOCKING);
                    }
                } catch (IOException e) {
                    // A failed read is handled the same as end of stream.
                    read = -1;
                    e.printStackTrace();
                }
                // Keeps reading after any non-negative count, including 0, as long as no stop was
                // requested.
                if(read >= 0 && !stopPlay) continue;
                if(read == -1) {
                    Log.i("Audio Read", "Error reading. Stop Playback. Exiting");
                    _mTrack.stop();
                    stopPlay = true;
                }
                // Both end of stream and stopPlay arrive here and end the task.
                synchronized (syncObject){
                    if (stopPlay) {
                        // Stops the track if still playing and frees it.
                        _mTrack.release();
                        return null;
                    }
                }
                break;
            }
        }
        return null;
    }
}
