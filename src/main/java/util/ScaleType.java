/*
 * Enum of two scale modes, FIT_CENTER and CENTER_CROP, with no further data or behaviour.
 */
package util;

public enum ScaleType {
    FIT_CENTER,
    CENTER_CROP
}
