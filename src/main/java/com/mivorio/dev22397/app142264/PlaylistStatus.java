/*
 * Lists the states of playlist load, expand and save requests, plus UNKNOWN. Values persist by
 * name and come back through valueOf, so renaming or removing a constant makes valueOf throw
 * IllegalArgumentException for names already stored.
 */
package com.mivorio.dev22397.app142264;

/**
 * Where a playlist manager's last request stands. UNKNOWN is what nothing stored reads as. A LOAD
 * goes to FRESH, STALE, NOT_FOUND, ERROR_LOADING or CANCELLED_LOADING; an EXPAND to EXPANDED,
 * ERROR_EXPANDING or CANCELLED_EXPANDING; a SAVE (also after an EXPAND) to SAVED or ERROR_SAVING.
 * The managers store and send it as name() and read it back with valueOf.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
