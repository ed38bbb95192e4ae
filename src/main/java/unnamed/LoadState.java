/*
 * Defines four constants for tracking a load's state.
 */
package unnamed;

public enum LoadState {
    UNKNOWN, LOADING, FAI1LED, AVAILABLE
}
