// Stand-in for the zlw recorder library's RecordManager: records 16 kHz 16-bit mono PCM from
// AudioRecord on a thread, and on stop writes it as a WAV file into the record dir.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    private static final int RATE = 16000;
    private String recordDir;
    private RecordResultListener listener;
    private volatile boolean recording;
    private Thread thread;
    private ByteArrayOutputStream pcm;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub init ignores both arguments, unlike the library, which keeps the application
     * and sets its logging from showLog.
     */
    public void init(Application application, boolean showLog) {
    }

    /** Only WAV is written. */
    public void changeFormat(RecordConfig.RecordFormat format) {
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.listener = listener;
    }

    public void start() {
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pcm = out;
        recording = true;
        audioRecord.startRecording();
        thread = new Thread(() -> {
            byte[] buffer = new byte[size];
            while (recording) {
                int n = audioRecord.read(buffer, 0, size);
                if (n > 0) {
                    out.write(buffer, 0, n);
                }
            }
            audioRecord.stop();
            audioRecord.release();
        });
        thread.start();
    }

    /** Ends the recording, if one runs, and hands its WAV file to the listener. */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            thread.join();
            File file = new File(recordDir, "record_" + System.currentTimeMillis() + ".wav");
            file.getParentFile().mkdirs();
            byte[] data = pcm.toByteArray();
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data.length);
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(header.array());
                os.write(data);
            }
            listener.onResult(file);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
