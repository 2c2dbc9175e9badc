/*
 * Captures microphone audio as 16-bit mono PCM at a fixed 16 kHz and passes each buffer to the
 * onAuidoRecord hook, which subclasses override. initRecording builds the AudioRecord under
 * _recLock, turns on noise suppression and echo cancellation where the device offers them, and
 * then starts a RecThread. That thread starts capture, reports the first read through onMicNotify
 * (1 on data, 3 on failure) and then keeps reading. stopRecording clears the thread's flag and
 * releases the recorder and its audio effects under the same lock, so a read already in
 * progress finishes before the release.
 */
package com.gensee.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;

import com.gensee.utils.GenseeLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class RtmpPlayer extends AbsPlayer
{
    private static final String TAG_PREFIX = "RtmpPlayer";

    @Override
    protected void bindLogTag(String tag) {
        // The bound tag is appended to the prefix, so log lines from this class carry both parts.
        TAG = TAG_PREFIX + tag;
        super.bindLogTag(tag);
    }

    protected String TAG = TAG_PREFIX;
    /**
     * Static, so every instance shares it; a change takes effect at the next initRecording.
     */
    protected static int audioSource = MediaRecorder.AudioSource.MIC;
    private NoiseSuppressor mNoiseSuppressor;
    private AcousticEchoCanceler mAcousticEchoCanceler;

    public RtmpPlayer()
    {
        setPlayerType(0);
    }

    private final ReentrantLock _recLock = new ReentrantLock();
    private volatile AudioRecord _audioRecord = null;
    private int recBufSize = 0;
    private RecThread recThread;
    private class RecThread extends Thread
    {
        private boolean isRecording = false;
        private DataOutputStream dos;
        private byte[] data;
        @Override
        public void run()
        {
            try {
                // If setting the priority fails, the error is only logged and the thread runs at
                // its current priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Exception e) {
                GenseeLog.w(TAG, e.getMessage());
            }
            startRecording();

            // One buffer of the minimum size is reused for every read, so the array handed to
            // onAuidoRecord is overwritten by the next read.
            data = new byte[recBufSize];
            if (data == null) {
                return;
            }

            // Only the first read decides the mic status: a positive count gives 1, while zero or
            // a negative AudioRecord error code gives 3 and ends the thread with isRecording still
            // false.
            int len = recordAudio(data);
            if (len > 0) {
                onMicNotify(1);
            } else {
                onMicNotify(3);
                GenseeLog.w(TAG, "run startRecording failed");
                return;
            }

            isRecording = true;
            onAuidoRecord(data, len);
            // The loop ends once stopRecording clears isRecording or the recorder becomes null;
            // reads returning zero or less are logged and skipped.
            while(isRecording && null != _audioRecord)
            {
                len = recordAudio(data);
                if (len > 0) {
                    onAuidoRecord(data, len);
                }else {
                    GenseeLog.w(TAG,"record length == 0 ");
                }
            }
        }

        /**
         * Writes only when dos is set; an IOException is printed and not rethrown.
         */
        void write(byte[] data, int offset, int length) {
            if (null != dos) {
                try {
                    dos.write(data, offset, length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when no recording thread exists.
     */
    protected void write(byte[] data, int offset, int length) {
        if (null != recThread) {
            recThread.write(data, offset, length);
        }
    }

    protected int initRecording(int sampleRate)
    {
        GenseeLog.d(TAG, "initRecording + " + _recLock.isLocked() + ",audioSource:" + audioSource);
        _recLock.lock();
        int res = 0;
        // The argument is overwritten, so capture always runs at 16000 Hz.
        sampleRate = 16000;
        recBufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Releases any earlier recorder before a new one is built.
        if (_audioRecord != null) {
            _audioRecord.release();
            _audioRecord = null;
        }
        try {
            _audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, recBufSize);

            if (NoiseSuppressor.isAvailable()) {
                mNoiseSuppressor = NoiseSuppressor.create(_audioRecord.getAudioSessionId());
                if (mNoiseSuppressor != null) {
                    mNoiseSuppressor.setEnabled(true);
                }
            }

            if (AcousticEchoCanceler.isAvailable()) {
                mAcousticEchoCanceler = AcousticEchoCanceler.create(_audioRecord.getAudioSessionId());
                if (mAcousticEchoCanceler != null) {
                    mAcousticEchoCanceler.setEnabled(true);
                }
            }

            // 1 means success and 3 means failure, the same codes run() passes to onMicNotify.
            res = 1;
        }catch (Exception e) {
            res = 3;
            GenseeLog.w(TAG, "AudioRecord init fail " + e.toString());
        }finally {
            _recLock.unlock();
        }

        // The thread starts only on success, after the lock has been released.
        if(res == 1)
        {
            if (recThread != null) {
                recThread.isRecording = false;
            }
            recThread = new RecThread();
            GenseeLog.d(TAG, "recThread id = " + recThread.getId() + " hashcode = " + recThread.hashCode());
            recThread.start();
        }
        return res;
    }

    protected int startRecording()
    {
        try {
            _audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * True only from the first successful read until stopRecording clears the flag.
     */
    protected boolean isRecording()
    {
        if (recThread != null && recThread.isRecording)
        {
            return true;
        }

        return false;
    }

    protected int stopRecording()
    {
        GenseeLog.d(TAG, "stopRecording");
        int res = 0;
        if(recThread != null)
        {
            recThread.isRecording = false;
        }
        recThread = null;
        // Taking the lock waits for any read in recordAudio to finish, so the recorder is never
        // released in the middle of a read.
        _recLock.lock();
        try
        {
            if (_audioRecord == null) {
                GenseeLog.d(TAG, "stopRecording rec is null");
            } else if ( _audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                _audioRecord.stop();
            }
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            res = -1;
        } finally{
            // The release runs in finally, so the recorder is freed and nulled even if stop()
            // threw.
            if (_audioRecord != null) {
                _audioRecord.release();
                _audioRecord = null;
            }
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.release();
                mNoiseSuppressor = null;
            }
            if (mAcousticEchoCanceler != null) {
                mAcousticEchoCanceler.release();
                mAcousticEchoCanceler = null;
            }
            _recLock.unlock();
            GenseeLog.d(TAG, "stopRecording ret = " + res);
        }
        return res;
    }

    /**
     * Returns the byte count, 0 when there is no recorder or the read throws, and negative
     * AudioRecord error codes unchanged.
     */
    protected int recordAudio(byte[] data)
    {
        int readBytes = 0;
        _recLock.lock();
        try
        {
            if (_audioRecord != null) {
                readBytes = _audioRecord.read(data, 0, data.length); 
            }
        }
        catch(Exception e)
        {
            GenseeLog.w(TAG,"recordAudio " + e.toString());
        }
        finally {
            _recLock.unlock();
        }
        return readBytes;
    }

    protected void onAuidoRecord(byte[] data, int readBytes)
    {

    }

    protected void onMicNotify(int notify) {

    }

    /**
     * Only logs the failed operation and its message.
     */
    @Override
    protected void onAudioTrackError(String operation, Exception e) {
        GenseeLog.e(TAG, "onAudioTrackError: operation=" + operation + ", error=" + e.getMessage());
    }
}
