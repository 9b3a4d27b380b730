/*
 * Single session object reached through getInstance: configure stores the application and token,
 * draws a random session id, moves status from UNCONFIGURED to INACTIVE and registers receivers
 * for heard tones and connectivity. startListening then opens a 44.1 kHz mono 16-bit microphone
 * recorder and a capture thread that feeds samples to the hflat decoder until stopListening
 * detaches the recorder. setStatus sends every status change as a local broadcast.
 */
package com.garmevel.sdk.internal;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.hflat.HFlatApi;
import com.garmevel.sdk.GarmevelDataTone;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.exceptions.RecordingUnavailableException;

import java.util.UUID;

/**
 * The SDK's state: token, status and the microphone. While listening, a capture thread feeds the
 * microphone's samples to the hflat decoder, whose tones come back as local broadcasts.
 */
public class GarmevelSession implements ContentListener {
    public static String PREFS_NAME = "com.garmevel.sdk";
    public static String smartListeningStoppedAction = "com.garmevel.sdk.ACTION_SMART_LISTENING_STOPPED_INT";

    /**
     * Given to both the decoder and the recorder, so both read samples at the same rate.
     */
    private static final int SAMPLE_RATE = 44100;

    protected static GarmevelSession instance;

    private Application application;
    private String token;
    private String sessionId;
    private GarmevelManager.GARMEVEL_STATUS status = GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED;
    private BroadcastEventLog broadcastLog;

    /**
     * The capture thread runs while this is its recorder.
     */
    private volatile AudioRecord audioRecord;

    /**
     * Logs each valid data or text tone heard; a rejected payload carries no tone and is not logged.
     */
    private BroadcastReceiver toneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("EXTRA_DATA_TONE_HEARD")) {
                GarmevelDataTone tone = intent.getParcelableExtra("EXTRA_DATA_TONE_HEARD");
                // The payload bytes become a String in the platform default charset for the log.
                broadcastLog.logDataTone(tone, (int) tone.calculateToneDuration(), new String(tone.getData()));
            } else if (intent.hasExtra("EXTRA_TEXT_TONE_HEARD")) {
                GarmevelTextTone tone = intent.getParcelableExtra("EXTRA_TEXT_TONE_HEARD");
                broadcastLog.logTextTone(tone, (int) tone.calculateToneDuration(), tone.getText());
            }
        }
    };

    /**
     * Tells the event logs that the device is back online.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity change that leaves no connected network sends nothing.
            if (NetworkUtils.isConnected(context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_ACTIVE_CONNECTION_CONNECTED"));
            }
        }
    };

    public static GarmevelSession getInstance() {
        if (instance == null) {
            instance = new GarmevelSession();
        }

        return instance;
    }

    /**
     * The first call with a token configures the session; later calls change nothing.
     */
    public void configure(String token, Application application) {
        // An empty token also returns here, so startListening keeps throwing
        // InvalidConfigurationException.
        if (status != GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED || token == null || token.length() == 0) {
            return;
        }

        // application must be set before setStatus, which sends its broadcast through this
        // application's LocalBroadcastManager.
        this.application = application;
        this.token = token;
        this.sessionId = UUID.randomUUID().toString();
        setStatus(GarmevelManager.GARMEVEL_STATUS.INACTIVE);

        broadcastLog = new BroadcastEventLog(application, token, this);

        IntentFilter filter = new IntentFilter("ACTION_DATA_TONE_HEARD");
        filter.addAction("ACTION_TEXT_TONE_HEARD");
        LocalBroadcastManager.getInstance(application).registerReceiver(toneReceiver, filter);
        // Connectivity changes are system broadcasts, so this receiver registers on the
        // application rather than the local broadcast manager.
        application.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Called only to create the smart-listening singleton now; the returned instance is not
        // kept.
        SmartListeningManager.getInstance(application);
        try {
            PreloadManager.getInstance(application).setEnabled(true);
        } catch (InvalidConfigurationException e) {
            // not reached: the session is configured
        }
    }

    public void startListening() throws RecordingPermissionMissingException, InvalidConfigurationException, RecordingUnavailableException {
        if (status == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        // An active session returns quietly, so a second call never opens a second recorder.
        if (status == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
            return;
        }

        // Checked before any recorder is created, so a denied permission allocates nothing.
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            throw new RecordingPermissionMissingException();
        }

        final HFlatApi hflat = HFlatApi.getInstance(SAMPLE_RATE, application);
        // Size in bytes of the smallest buffer the device accepts for this format; the thread's
        // short buffer holds half as many samples, each being two bytes.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        // Each failure path releases the recorder before throwing, so a failed start does not keep
        // the microphone.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new RecordingUnavailableException();
        }

        record.startRecording();

        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            throw new RecordingUnavailableException();
        }

        // Publishing the recorder keeps the capture loop alive; volatile makes stopListening's
        // null visible to the thread.
        audioRecord = record;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, a minimum of 3,584 bytes gives 1,792 samples, about 41 ms of audio
                // per read at 44,100 Hz.
                short[] buffer = new short[bufferSize / 2];

                // Compares by identity, so once stopListening clears the field, or a later start
                // installs another recorder, this loop ends after its current read.
                while (audioRecord == record) {
                    int read = record.read(buffer, 0, buffer.length);

                    // read returns the number of samples filled or a negative error code; only
                    // real samples reach the decoder.
                    if (read > 0) {
                        hflat.processPcmData(buffer, read);
                    }
                }

                // The capture thread stops and releases its own recorder after the loop exits, so
                // release never overlaps a read in progress.
                record.stop();
                record.release();
            }
        }, "garmevelCaptureThread").start();

        // Status changes only once the thread has started; each exception above leaves it
        // INACTIVE.
        setStatus(GarmevelManager.GARMEVEL_STATUS.LISTENING);
    }

    /**
     * The capture thread ends after its current read and releases the microphone.
     */
    public void stopListening() {
        // In any other status this does nothing, so stopping twice sends one broadcast.
        if (status == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
            audioRecord = null;
            setStatus(GarmevelManager.GARMEVEL_STATUS.INACTIVE);
        }
    }

    private void setStatus(GarmevelManager.GARMEVEL_STATUS newStatus) {
        Intent intent = new Intent("ACTION_GARMEVEL_STATUS_CHANGED");
        // The previous status is captured before the field is overwritten, so receivers see both
        // sides of the change.
        intent.putExtra("EXTRA_GARMEVEL_PREVIOUS_STATUS", status);
        intent.putExtra("EXTRA_GARMEVEL_STATUS", newStatus);
        status = newStatus;

        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    public GarmevelManager.GARMEVEL_STATUS getStatus() {
        return status;
    }

    public Context getContext() {
        return application;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }
}
