/*
 * Loads the native "hflat" library and builds one shared instance that holds a ToneBroadcaster and
 * passes PCM audio into native decoding. Native code calls the private callbacks at the bottom of
 * the class. Of these, beacon, data and text results go on to the broadcaster, while log, header
 * and preamble notices are dropped. The arguments given to the first getInstance call fix the
 * sample rate and application for the process.
 */
package com.garmevel.hflat;

import android.app.Application;

public class HFlatApi {

    static {
        try {
            System.loadLibrary("hflat");
        } catch (UnsatisfiedLinkError err) {
            // The load error is rethrown only when the VM reports itself as Dalvik or Art. On any
            // other VM it is swallowed and the class still loads.
            if("Dalvik".equals(System.getProperty("java.vm.name"))){
                throw err;
            }
            if("Art".equals(System.getProperty("java.vm.name"))){
                throw err;
            }
        }
    }

    /**
     * Static, so the value is shared and set again by the constructor, which runs only once
     * through getInstance.
     */
    static int sampleRate;

    private ToneBroadcaster broadcaster;
    private static HFlatApi instance;

    private HFlatApi(int sampleRate, Application application)
    {
        this.sampleRate = sampleRate;
        broadcaster = new ToneBroadcaster(application);
        this.nativeInit(this.sampleRate);
    }

    public static HFlatApi getInstance(int sampleRate, Application application) {

        // There is no synchronization here. Once an instance exists, later calls return it and
        // ignore their sampleRate and application arguments.
        if (instance == null) {
            instance = new HFlatApi(sampleRate, application);
        }
        return instance;
    }

    // Native functions
    // Decoding runs in HFlatNative, which calls the callbacks below by name, as JNI does.
    private void nativeInit(int sampleRate) { HFlatNative.nativeInit(this, sampleRate); }
    public void processPcmData(short[] data, int length) { HFlatNative.processPcmData(this, data, length); }
    public native int measureModulatedSamples(byte[] toneData, int length);
    public native double modulatePacketBytes(byte[] packet, byte[] audioData, int notused, double amplitude);
    public native byte[] assembleDataPacket(byte[] text);
    public native byte[] assembleTextPacket(char[] text);

    // called from native
    private void onLog(String msg) { }
    /**
     * Header and preamble notices from native code are accepted and ignored.
     */
    private void onFoundHeader(int checkOnly, int numData) { }
    private void onFoundPreamble(int freq) { }
    private void onBeaconReceived(long toneId, int iteration) { broadcaster.onIdToneHeard(toneId, iteration); }
    private void onDataReceived(byte[] buffer) { broadcaster.onDataToneHeard(buffer); }
    private void onTextReceived(byte[] buffer) { broadcaster.onTextToneHeard(buffer); }
}
