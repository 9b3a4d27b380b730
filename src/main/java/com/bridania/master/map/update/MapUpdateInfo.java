package com.bridania.master.map.update;

/**
 * This is a simple class to contain data to determine whether
 * the map is up to date and help with the updating of the map.
 */
public final class MapUpdateInfo {
	/**
	 * Bounds keep their default 0 when the matching remote entry has no coordinates.
	 */
	protected double neLon;
	protected double neLat;
	protected double swLat;
	protected double swLon;
	protected long initialZoom;
	protected int version;
	protected String kmlUrls;
	protected String assetUrl;
	protected String mapType;
}
