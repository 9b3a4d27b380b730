package com.bridania.master.settings;

/**
 * Settings the presence (proximity) features are kept under: the app they belong to.
 */
public class PresenceSettings {

    public int appId;
}
