// Stand-in for libhflat.so, the native microphone tone decoder behind HFlatApi: tones handed to it are "heard" in the next processPcmData call.
package com.garmevel.hflat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HFlatNative {

    private static final List<Object[]> heard = new ArrayList<>();

    public static void hearIdTone(long toneId, int iteration) {
        hear("onBeaconReceived", toneId, iteration);
    }

    public static void hearDataTone(byte[] payload) {
        hear("onDataReceived", (Object) payload);
    }

    public static void hearTextTone(String text) {
        hear("onTextReceived", (Object) text.getBytes());
    }

    private static synchronized void hear(Object... callback) {
        heard.add(callback);
    }

    static void nativeInit(HFlatApi api, int sampleRate) {
    }

    /**
     * Reports the tones heard so far through HFlatApi's private callbacks, found by name as JNI
     * finds them.
     */
    static void processPcmData(HFlatApi api, short[] data, int length) {
        List<Object[]> callbacks;
        synchronized (HFlatNative.class) {
            callbacks = new ArrayList<>(heard);
            heard.clear();
        }
        try {
            for (Object[] callback : callbacks) {
                for (Method method : HFlatApi.class.getDeclaredMethods()) {
                    if (method.getName().equals(callback[0])) {
                        method.setAccessible(true);
                        method.invoke(api, Arrays.copyOfRange(callback, 1, callback.length));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
