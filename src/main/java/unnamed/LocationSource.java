/*
 * Enumerates nine origins that a photo's location data can be tagged with.
 */
package unnamed;

public enum LocationSource {
    NONE, IMAGE, MANUAL, MAP, INTERPOLATED, TRACK, COPIED, GEONAMES, CLIPBOARD
}
