/*
 * Plays an AAC audio stream fetched over HTTP. The constructor starts a background task that
 * blocks until startPlayBack supplies an address and port. setupPlayBack then opens the URL with
 * MediaExtractor, builds a decoder format, and starts an AudioTrack and a MediaCodec running in
 * callback mode. The decoder's input callback pulls compressed samples from the extractor, and its
 * output callback writes decoded PCM into the track. The task then waits on syncObject until
 * stopPlay and frees what it created; startPlayBack and stopPlay share that lock, so either can be
 * called from another thread before or after the task reaches its wait.
 */
package in.b202.card28.Chat;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ChatPlayBackV2 extends AsyncTask {
    private MediaExtractor mExtractor;
    MediaCodec _mCodec;
    private int mSampleRate;
    private AudioTrack _mTrack;
    private String _mServerAddress;
    /**
     * -1 means no port has been given yet; doInBackground keeps waiting while the field holds this
     * value.
     */
    private int _mPort = -1;
    /**
     * Set only by stopPlay, under syncObject, and read by the task's second wait loop.
     */
    private boolean _mStopPlay = false;
    private Object syncObject = new Object();
    private Object bufferObject = new Object();
    private boolean _mBufferAvailable = true;
    private String playFileName = null;
    private FileChannel fileChannel;

    public ChatPlayBackV2() {
        playFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/start.aac";

        // Starts the background task at once on the shared thread pool, so it runs beside other
        // AsyncTasks and sits waiting for startPlayBack.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object)null);
    }

    private static final String INPUT_AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int INPUT_AUDIO_BIT_RATE = 131072; // 128K
    private static final int INPUT_AUDIO_SAMPLE_RATE_HZ = 44100; // 44.1KHz
    private static final int INPUT_AUDIO_CHANNEL_COUNT = 2; // stereo
    private static final int INPUT_AUDIO_AAC_PROFILE =
            MediaCodecInfo.CodecProfileLevel.AACObjectHE; // High Efficiency

    // Builds a MediaFormat for AAC audio with a two-byte csd-0 (AudioSpecificConfig).
    //
    // @param profile AAC object type
    // @param sampleRate sampling rate in Hz
    // @param channelCount number of channels
    // @return newly-created MediaFormat, or null if the sample rate has no frequency index
    private MediaFormat makeAACCodecSpecificData(int profile, int sampleRate, int channelCount) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, INPUT_AUDIO_MIME_TYPE);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

        // Position in this list is the MPEG-4 sampling frequency index written into csd-0; for
        // example 44100 Hz is at index 4, and a rate not listed leaves the index at -1.
        int[] kSamplingFreq = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
                11025, 8000 };
        int samplingFreqIndex = -1;
        for (int i = 0; i < kSamplingFreq.length; i++) {
            if (kSamplingFreq[i] == sampleRate) {
                Log.d("TAG", "kSamplingFreq " + kSamplingFreq[i] + " i : " + i);
                samplingFreqIndex = i;
            }
        }
        if (samplingFreqIndex == -1) {
            return null;
        }

        ByteBuffer csd = ByteBuffer.allocate(2);
        // The first byte holds the five-bit object type followed by the top three bits of the
        // four-bit frequency index; with profile 2 (LC) and index 4 this is (2<<3)|(4>>1) = 16|2 =
        // 18.
        csd.put((byte) ((profile << 3) | (samplingFreqIndex >> 1)));

        csd.position(1);
        // The second byte holds the low bit of the frequency index in bit 7 and the channel count
        // in bits 6 to 3; for index 4 and two channels this is 0|(2<<3) = 16, giving csd-0 bytes
        // 18, 16.
        csd.put((byte) ((byte) ((samplingFreqIndex << 7) & 0x80) | (channelCount << 3)));
        // Flip sets limit 2 and position 0 so the codec reads both bytes.
        csd.flip();
        format.setByteBuffer("csd-0", csd); // add csd-0

        for (int k = 0; k < csd.capacity(); ++k) {
            Log.e("TAG", "csd : " + csd.array()[k]);
        }

        return format;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Loops until a port is set; an interrupted wait falls back here and waits again rather
        // than starting without a server.
        while(true) {
            if(_mPort == -1) {
                synchronized (syncObject) {
                    try {
                        // A startPlayBack made before this wait is kept.
                        while (_mPort == -1)
                            syncObject.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                break;
            }
        }

        // Reached only after startPlayBack has stored both address and port under syncObject.
        setupPlayBack();

        synchronized (syncObject){
            // Playback runs on codec callbacks meanwhile; this thread only holds here until
            // stopPlay sets the flag.
            while(!_mStopPlay) {
                try {
                    syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt counts as a stop request; stopPlay reenters syncObject, which
                    // this thread already holds, so the loop ends.
                    stopPlay();
                }
            }
        }
        // The codec, track and extractor are stopped and freed once playback stops.
        if (_mCodec != null) {
            _mCodec.stop();
            _mCodec.release();
            _mTrack.release();
        }
        mExtractor.release();
        return null;
    }

    private void setupPlayBack() {
        mExtractor = new MediaExtractor();
        String sourcePath = "http://" + _mServerAddress + ":" + _mPort + "/play";
        try {
            mExtractor.setDataSource(sourcePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int channels = 0;
        // Selects the first track whose MIME type starts with audio/ and takes its sample rate and
        // channel count; if none matches, mSampleRate and channels stay 0.
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            if(format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                mExtractor.selectTrack(i);
                Log.d("TAG", "format : " + format);
                ByteBuffer csd = format.getByteBuffer("csd-0");
                for (int k = 0; k < csd.capacity(); ++k) {
                    Log.e("TAG", "csd : " + csd.array()[k]);
                }
                mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                break;
            }
        }

        // The decoder format is rebuilt from the stream's rate and channels with the LC object
        // type, not copied from the track; with no audio track the rate 0 is not in the table, so
        // this returns null.
        MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC, mSampleRate, channels);
        // Returning here leaves _mCodec and _mTrack unset, which doInBackground checks before
        // releasing them.
        if (format == null)
            return;

        try {
            _mCodec = MediaCodec.createDecoderByType(INPUT_AUDIO_MIME_TYPE);
            // In callback mode the codec asks for input and hands over output by itself, so
            // nothing here loops over buffers.
            _mCodec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec codec, int index) {
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    buffer.clear();
                    // A negative size means the extractor has no more samples, so the codec is
                    // sent an empty end-of-stream buffer.
                    int sampleSize = mExtractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        Log.d("DecodeActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        // Queues the sample with its presentation time, then advances so the next
                        // input callback reads the following sample.
                        _mCodec.queueInputBuffer(index, 0, buffer.limit(), mExtractor.getSampleTime(), 0);
                        mExtractor.advance();
                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                    ByteBuffer outBuf = codec.getOutputBuffer(index);
                    // Writes the decoded PCM from the buffer's position to its limit, blocking
                    // until the track accepts it, then returns the buffer to the codec without
                    // rendering.
                    _mTrack.write(outBuf, outBuf.limit() - outBuf.position(), AudioTrack.WRITE_BLOCKING);
                    outBuf.clear();
                    codec.releaseOutputBuffer(index, false);
                }

                @Override
                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                    Log.i("Codec:", "On Error called");
                    e.printStackTrace();
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {

                }
            });
            _mCodec.configure(format, null, null, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The track takes the stream's channels and exists before the codec starts to output.
        int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // The track buffer is the platform's minimum for this rate and mask at 16-bit PCM.
        int bufferSize = AudioTrack.getMinBufferSize(mSampleRate,
                channelMask,
                AudioFormat.ENCODING_PCM_16BIT);

        _mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
                channelMask,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
        _mTrack.play();

        _mCodec.start();

    }

    /**
     * Stores the server under syncObject and wakes the background task, which builds the URL from
     * these fields in setupPlayBack.
     */
    public void startPlayBack(String address, int port) {
        synchronized (syncObject) {
            _mServerAddress = address;
            _mPort = port;
            syncObject.notifyAll();
        }
    }

    public void stopPlay() {
        synchronized (syncObject) {
            _mStopPlay = true;
            syncObject.notifyAll();
        }
    }
}
