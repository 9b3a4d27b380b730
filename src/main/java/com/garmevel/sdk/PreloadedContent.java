package com.garmevel.sdk;

/**
 * A cached content item together with the ID tone that activates it.
 */
public class PreloadedContent {
    public GarmevelIDTone activatingTone;
    public GarmevelContent contentToActivate;
}
