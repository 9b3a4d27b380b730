package com.garmevel.sdk;

public abstract class GarmevelTone {

    /**
     * Length of the tone in milliseconds.
     */
    public abstract long calculateToneDuration();
}
