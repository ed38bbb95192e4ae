/*
 * AutoBean interface for a trip: an id and a revision as text, plus a list of TripDiff changes.
 */
package com.lorvalin.shared.dto.autobean;

import java.util.List;

/**
 * Interface of a trip
 *
 */
public interface Trip {
	
	String getTrip_id();
	void setTrip_id(String trip_id);
	
	String getTrip_rev();
	void setTrip_rev(String trip_rev);
	
	List<TripDiff> getDiffs();
	void setDiffs(List<TripDiff> diffs);
}
