/*
 * Streams microphone audio, recorded as AAC in ADTS framing, through an in-process pipe and posts
 * it to the server over HTTP while a ChatPlayBackV2 plays the server's audio. The constructor
 * creates the recorder and pipe, then starts playback and the background loop at once. startChat
 * configures the recorder and starts it writing into the pipe's write end. The loop reads chunks
 * of up to 7124 bytes from the read end and posts each one to /record as its own request. stopChat
 * stops the recorder, and endChat releases it and closes the write end so that the loop's read
 * ends.
 */
package in.b202.card28.Chat;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ChatClientV2 extends AsyncTask {

    private SocketChannel _mSocket;
    private MediaRecorder _mMediaRecorder;
    private MediaPlayer _mMediaPlayer;
    private LocalSocket _mLocalReceiver, _mLocalSender;
    private LocalServerSocket _mLocalServer;
    private ChatPlayBackV2 _mChatPlayBack;
    private String _mServerAddress, recFileName;
    private int _mPort;
    /**
     * Volatile because the background loop reads them outside the lock.
     */
    private volatile boolean _mInChatMode = false, _mStopChat = false;
    private ParcelFileDescriptor[] _mParcelFileDescriptors;
    private Object syncObject = new Object();
    private final String LOCAL_SOCKET_NAME = "chatRecord";

    /**
     * The pipe is created in setUpRecorder before the task starts, since doInBackground opens its
     * read end right away.
     */
    public ChatClientV2(String ip, int port) {
        _mServerAddress = ip;
        _mPort = port;

        _mMediaRecorder = new MediaRecorder();
        _mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            }
        });

        _mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            }
        });

        _mChatPlayBack = new ChatPlayBackV2();
        setUpRecorder();
        // Uses the thread pool executor so this long-running loop does not wait behind other
        // AsyncTasks on the default serial executor.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{null});
    }

    public void startChat() {
        // A repeated start while already chatting returns at once, without reconfiguring the
        // recorder.
        if (_mInChatMode) return;
        synchronized (syncObject) {
            _mStopChat = false;
            _mInChatMode = true;
            syncObject.notifyAll();
        }
        // Uses the pipe that the constructor made with setUpRecorder.
        startRecording();
    }

    public void stopChat() {
        // A stop while not chatting returns at once, so the recorder is never stopped twice.
        if (!_mInChatMode) return;
        synchronized (syncObject) {
            _mInChatMode = false;
            syncObject.notifyAll();
        }
        pauseRecording();
    }

    public void endChat() {
        synchronized (syncObject) {
            _mStopChat = true;
            syncObject.notifyAll();
        }
        // Stops and frees the recorder, then closes the pipe's write end so the loop's read ends.
        _mMediaRecorder.reset();
        _mMediaRecorder.release();
        try {
            _mParcelFileDescriptors[1].close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // Playback uses the same server address and port as the uploads.
        _mChatPlayBack.startPlayBack(_mServerAddress, _mPort);

        byte[] data = new byte[7124];
        ByteBuffer buf = ByteBuffer.wrap(data);
        FileInputStream stream = new FileInputStream(_mParcelFileDescriptors[0].getFileDescriptor());
        while (!_mStopChat) {
            try {
                // Only the bytes read are posted; the end of the pipe, after endChat, ends the loop.
                int bytesRead = stream.read(data);
                if (bytesRead == -1)
                    break;

                // Every chunk opens a new connection to the same /record path.
                URL url = new URL("http://" + _mServerAddress + ":" + _mPort +"/record");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // This replaces the Content-Type set on the line above, so the request is sent as
                // application/octet-stream.
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Content-Language", "en-US");
                // The declared length equals the bytes read, not the 7124-byte buffer size.
                conn.setRequestProperty("Content-Length", Integer.toString(bytesRead));

                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoInput(true);
                // Enabling output makes HttpURLConnection send the request as a POST.
                conn.setDoOutput(true);

                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(data, 0, bytesRead);
                buf.clear();
                outputStream.flush();
                outputStream.close();

                // Reading the response code sends the request and waits for the server's reply.
                Log.i("HTTPResponse", "Got response code: " + conn.getResponseCode());
            } catch (IOException e) {
                // A failed read or request, while the chat has not ended, waits until chat mode is
                // on or the chat ends before the next read. If chat mode is still on, the loop
                // carries on at once.
                Log.i("HTTPResponse", "Got IOException");
                if (!_mStopChat) {
                    synchronized (syncObject) {
                        try {
                            while (!_mInChatMode && !_mStopChat)
                                syncObject.wait();
                        } catch (InterruptedException e1) {
                            continue;
                        }
                    }
                }
                else
                    break;
            }
        }
        try {
            // The read end is closed only after the loop ends, whether by the end of the pipe or
            // by endChat.
            _mParcelFileDescriptors[0].close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Index 0 is the pipe's read end and index 1 its write end. If creation fails, the array stays
     * null.
     */
    private void setUpRecorder() {
        try {
            _mParcelFileDescriptors = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("AudioRecord", "------mRecorder configured--------");
    }

    /**
     * The recorder is configured fresh on each start, because MediaRecorder must be set up again
     * after stop before it can be prepared.
     */
    private void startRecording() {

        _mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        _mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        _mMediaRecorder.setOutputFile(_mParcelFileDescriptors[1].getFileDescriptor());
        _mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            _mMediaRecorder.prepare();
            _mMediaRecorder.start();
            Log.i("AudioRecord", "------mRecorder.start()--------");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After stop, startRecording must configure the recorder again before the next start.
     */
    private void pauseRecording() {
        _mMediaRecorder.stop();
    }
}
