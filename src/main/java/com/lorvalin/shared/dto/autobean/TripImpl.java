/*
 * Field-backed implementation of Trip: setters store values as given, getters return them, and
 * diffs keeps the caller's list reference. MobileUtil.generateRandomnTrip sets trip_rev and diffs
 * but leaves trip_id null.
 */
package com.lorvalin.shared.dto.autobean;

import java.util.List;

/**
 * 
 * The implementation you need for trip for AutoBeans
 *
 */
public class TripImpl implements Trip {

	private String trip_id;
	private String trip_rev;
	private List<TripDiff> diffs;

	@Override
	public String getTrip_id() {
		return trip_id;
	}

	@Override
	public void setTrip_id(String trip_id) {
		this.trip_id=trip_id;
	}

	@Override
	public String getTrip_rev() {
		return trip_rev;
	}
	
	@Override
	public void setTrip_rev(String trip_rev) {
		this.trip_rev=trip_rev;
	}
	
	@Override
	public List<TripDiff> getDiffs() {
		return diffs;
	}

	@Override
	public void setDiffs(List<TripDiff> diffs) {
		this.diffs = diffs;
	}


}
