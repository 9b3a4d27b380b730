package com.bridania.master.radio;

/**
 * One playable track: its stream, artwork and who made it. The duration is in milliseconds.
 */
public class Track {
    public String title;
    public String artistName;
    public String streamUrl;
    public String artworkUrl;
    public String thumbnailUrl;
    public long duration;
}
