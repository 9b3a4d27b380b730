package com.garmevel.hflat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garmevel.sdk.GarmevelDataTone;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.exceptions.InvalidTonePayloadException;

import org.joda.time.DateTime;

/**
 * Turns native tone callbacks into local broadcasts and tracks at most one active ID tone. That
 * tone expires after timeoutMillis without a new iteration, or when the SDK status leaves
 * LISTENING.
 */
public class ToneBroadcaster {

    Application application;

    HandlerThread timeoutThread;

    Handler timeoutHandler;

    /**
     * Idle window in milliseconds. Each heard iteration restarts it.
     */
    long timeoutMillis = 7000;

    GarmevelIDTone activeIdTone;

    DateTime activeIdToneSince;

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The identity comparison below works because a deserialized enum value resolves to
            // the same constant.
            Object previousStatus = intent.getSerializableExtra("EXTRA_GARMEVEL_PREVIOUS_STATUS");

            // If SDK status changed from LISTENING, immediately expire any active ID Tone (don't wait for timeout)
            synchronized (ToneBroadcaster.this) {
                if (previousStatus == GarmevelManager.GARMEVEL_STATUS.LISTENING && activeIdTone != null) {
                    // expireIdTone needs activeIdTone and activeIdToneSince set. Dropping the pending
                    // timeout keeps it from running again after they are cleared.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    expireIdTone();
                }
            }
        }
    };

    protected ToneBroadcaster(Application application) {
        this.application = application;
        // Timeout runnables run on this dedicated thread, not on the thread that delivered the
        // tone.
        timeoutThread = new HandlerThread("activeIDToneTimeoutHandlerThread");
        timeoutThread.start();
        timeoutHandler = new Handler(timeoutThread.getLooper());

        // Registered once for the application context and only ever notified of status changes.
        LocalBroadcastManager.getInstance(application).registerReceiver(statusReceiver, new IntentFilter("ACTION_GARMEVEL_STATUS_CHANGED"));
    }

    /**
     * Cancels any pending expiry first, so at most one timeout is queued and each call restarts
     * the full window.
     */
    private void scheduleIdToneTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                synchronized (ToneBroadcaster.this) {
                    if (activeIdTone != null) {
                        expireIdTone();
                    }
                }
            }
        }, timeoutMillis);
    }

    private void sendBroadcast(Intent intent) {
        // Broadcasts only through the local broadcast manager.
        LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(intent);

    }

    /**
     * Precondition: an active tone and its start time are set, or getMillis below throws
     * NullPointerException.
     */
    private synchronized void expireIdTone() {
        // Keep local copies of the active tone and its start time before clearing them.
        GarmevelIDTone expoProofIdTone = activeIdTone;
        DateTime expoProofIdToneSince = activeIdToneSince;
        activeIdTone = null;
        activeIdToneSince = null;
        Intent intent = new Intent("ACTION_ID_TONE_DID_DISAPPEAR");
        intent.putExtra("EXTRA_ID_TONE_HEARD", expoProofIdTone);
        // Elapsed time since the tone appeared, e.g. started at 10,000 ms and now 17,500 ms gives
        // 7,500.
        intent.putExtra("EXTRA_ID_TONE_DISAPPEARED_DURATION", DateTime.now().minus(expoProofIdToneSince.getMillis()).getMillis());
        this.sendBroadcast(intent);
    }

    /**
     * Every call re-arms the timeout and ends with an iteration broadcast. On a new tone, that
     * broadcast follows the appear broadcast.
     */
    protected synchronized void onIdToneHeard(long id, int iteration) {
        if (activeIdTone == null) {
            // This is the first tone we've heard. The following tones with the same ID will most likely be the next iterations, but will be also treated as starting a new ID Tone sequence if the first one times out.
            activeIdTone = new GarmevelIDTone(id, iteration, iteration);
            activeIdToneSince = new DateTime();
            Intent intent = new Intent("ACTION_ID_TONE_DID_APPEAR");
            intent.putExtra("EXTRA_ID_TONE_HEARD", activeIdTone);
            this.sendBroadcast(intent);
        } else if (activeIdTone.getToneId() == id) {
            // We continue receiving tone iterations from the same ID Tone sequence, update the active ID Tone
            activeIdTone.setLastIteration(iteration);
        } else {
            // We are receiving tone iterations from a new ID Tone sequence. Expire the previous ID Tone and announce the new one.
            Intent intent = new Intent("ACTION_ID_TONE_DID_DISAPPEAR");
            intent.putExtra("EXTRA_ID_TONE_HEARD", activeIdTone);
            // Elapsed millis since the previous tone appeared, computed before its start time is
            // replaced.
            intent.putExtra("EXTRA_ID_TONE_DISAPPEARED_DURATION", DateTime.now().minus(activeIdToneSince.getMillis()).getMillis());
            this.sendBroadcast(intent);
            // Both iteration arguments take the heard iteration.
            activeIdTone = new GarmevelIDTone(id, iteration, iteration);
            activeIdToneSince = new DateTime();
            intent = new Intent("ACTION_ID_TONE_DID_APPEAR");
            intent.putExtra("EXTRA_ID_TONE_HEARD", activeIdTone);
            this.sendBroadcast(intent);
        }

        // Reset the idle timeout for the ID Tone so the sequence is expired after the specified time without receiving the next iteration.
        scheduleIdToneTimeout();

        // Inform others, that we have received a next iteration of the incoming ID Tone sequence.
        Intent intent = new Intent("ACTION_ID_TONE_HEARD_ITERATION");
        intent.putExtra("EXTRA_ID_TONE_HEARD", activeIdTone);
        this.sendBroadcast(intent);
    }

    /**
     * A null payload is ignored. If GarmevelDataTone rejects the payload, the error is logged and the
     * intent still goes out, carrying only the raw bytes.
     */
    protected void onDataToneHeard(byte[] data) {
        if (data != null) {
            String.valueOf("Data Tone Heard: ").concat(new String(data));
            Intent intent = new Intent("ACTION_DATA_TONE_HEARD");
            try {
                intent.putExtra("EXTRA_DATA_TONE_HEARD", new GarmevelDataTone(data));
            } catch (InvalidTonePayloadException e) {
                Log.e("Garmevel SDK", "Invalid packet received.");
            }
            intent.putExtra("EXTRA_DATA_TONE_HEARD_PAYLOAD", data);
            this.sendBroadcast(intent);
        }
    }

    /**
     * Bytes are decoded with the platform default charset. A rejected text still broadcasts with
     * only the raw string extra.
     */
    protected void onTextToneHeard(byte[] data) {
        String text = new String(data);
        Intent intent = new Intent("ACTION_TEXT_TONE_HEARD");
        try {
            intent.putExtra("EXTRA_TEXT_TONE_HEARD", new GarmevelTextTone(text));
        } catch (InvalidTonePayloadException e) {
            Log.e("Garmevel SDK", "Invalid packet received.");
        }
        intent.putExtra("EXTRA_TEXT_TONE_HEARD_PAYLOAD", text);
        this.sendBroadcast(intent);
    }
}
