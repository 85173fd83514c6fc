/*
 * Captures raw 16-bit mono PCM from the microphone and streams it to a TCP server as little-endian
 * bytes, while ChatPlayBackV3 plays audio read from the same socket. The constructor sizes the
 * capture buffer at four times the platform minimum, creates the AudioRecord and starts the
 * background task. That task connects, hands the socket to playback, then waits on syncObject.
 * startChat starts a capture loop, stopChat ends that loop and the recorder is stopped, and
 * endChat ends the task, which then releases the recorder.
 */
package in.b202.card28.Chat;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class ChatClientV3 extends AsyncTask {

    private SocketChannel _mSocket;
    private AudioTrack _mMediaPlayer;
    private ChatPlayBackV3 _mChatPlayBack;
    private String _mServerAddress;
    private int _mPort, _mSampleRate, _mBufferSize;
    private boolean _mInChatMode = false, _mStopChat = false;
    private final Object syncObject = new Object();
    private int encodingType = AudioFormat.ENCODING_PCM_16BIT;
    private int channelEndPoint = AudioFormat.CHANNEL_IN_MONO;
    private final float sendTimeInSecs = 0.5f;
    private AudioRecord _mMediaRecorder;


    public ChatClientV3(String ip, int port, int sampleRate) {
        _mServerAddress = ip;
        _mPort = port;
        _mSampleRate = sampleRate;

        int minInternalBufferSize = AudioRecord.getMinBufferSize(sampleRate, getChannelEndPoint(), getEncodingType());
        // For example, a minimum of 3584 bytes gives a 14336-byte buffer, or 7168 16-bit samples
        // per read.
        _mBufferSize = 4 * minInternalBufferSize;

        // The buffer size here is in bytes.
        _mMediaRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, getChannelEndPoint(), getEncodingType(), _mBufferSize);

        _mChatPlayBack = new ChatPlayBackV3(channelEndPoint, encodingType, sampleRate);
        // Runs on the thread pool so it does not block other AsyncTasks on the serial executor.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{null});
    }

    public int getEncodingType() {
        return encodingType;
    }

    public int getChannelEndPoint() {
        return channelEndPoint;
    }

    public int getSampleRate() {
        return _mSampleRate;
    }

    public void startChat() {
        if (_mInChatMode) return;
        synchronized (syncObject) {
            _mStopChat = false;
            _mInChatMode = true;
            syncObject.notifyAll();
        }
        startRecording();
    }

    public void stopChat() {
        if (!_mInChatMode) return;
        synchronized (syncObject) {
            _mInChatMode = false;
            syncObject.notifyAll();
        }
        pauseRecording();
    }

    public void endChat() {
        // Ends the recording loop, which then stops and releases the recorder itself.
        synchronized (syncObject) {
            _mStopChat = true;
            _mInChatMode = false;
            syncObject.notifyAll();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            // Blocks until connected. On failure the recorder is released and the task ends before
            // any capture loop.
            _mSocket = SocketChannel.open(new InetSocketAddress(_mServerAddress, _mPort));
            _mChatPlayBack.startPlayBack(_mSocket);
        } catch (IOException e) {
            e.printStackTrace();
            _mMediaRecorder.release();
            return null;
        }

        while (!_mStopChat) {
            Log.i("AudioRecord", "Going to sleep");
            synchronized (syncObject) {
                try {
                    // A startChat made before this wait is kept.
                    while (!_mInChatMode && !_mStopChat)
                        syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A wake-up from endChat leaves chat mode off, so this goes back to the outer
                // check, which then exits.
                if (!_mInChatMode) continue;
            }

            Log.i("Audio Record", "Recorder state: " + _mMediaRecorder.getState());

            _mMediaRecorder.startRecording();

            // Half as many shorts as buffer bytes, since each sample takes two bytes; byteBuffer
            // holds the same samples as bytes.
            short[] buffer = new short[_mBufferSize / 2];
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(_mBufferSize);
            // Each sample is written low byte first.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int shortsRead;
            do {
                // READ_BLOCKING waits until the requested samples arrive; zero or a negative error
                // code skips sending.
                shortsRead = _mMediaRecorder.read(buffer, 0, buffer.length, AudioRecord.READ_BLOCKING);
                if (shortsRead > 0) {
                    byteBuffer.clear();
                    // Copies only the samples just read.
                    for (int i = 0; i < shortsRead; i++) {
                        byteBuffer.putShort(buffer[i]);
                    }
                    byteBuffer.flip();

                    try {
                        // A channel write may send only part of the buffer, so it repeats until
                        // every byte is gone. A write error is printed, and capture goes on with
                        // the next buffer.
                        while (byteBuffer.hasRemaining())
                            _mSocket.write(byteBuffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.d("AudioRecord", "Read " + shortsRead + " bytes");
                }
                // Checked under the lock after each buffer, so stopChat or endChat ends capture
                // within one buffer's time.
                synchronized (syncObject) {
                    if (!_mInChatMode) break;
                }
            } while (_mInChatMode);

            // The recorder stops before the next wait; a later startChat starts it again at the
            // top of the loop.
            _mMediaRecorder.stop();
        }
        // Released once, after endChat ends the outer loop.
        _mMediaRecorder.release();

        return null;
    }

    private void startRecording() {

    }

    private void pauseRecording() {
    }
}
