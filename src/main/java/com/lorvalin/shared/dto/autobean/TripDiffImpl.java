/*
 * Field-backed implementation of TripDiff in which every setter stores its argument and every
 * getter returns it, with no conversion. A change property that is never set reads as null.
 * Neither list nor strings are copied or checked, so a null trip_ops list is stored as given.
 */
package com.lorvalin.shared.dto.autobean;

import java.util.List;

/**
 * 
 * The implementation you need for tripDiff
 *
 */
public class TripDiffImpl implements TripDiff {

	/**
	 * Holds the very list passed to setTrip_ops. MobileUtil.generateRandomnTrip fills it with
	 * three ops per diff.
	 */
	private List<TripOp> trip_ops;
	private String trip_name_chg;
	private String trip_end_date_chg;
	private String trip_start_date_chg;
	private String is_paused_or_exported_chg;
	private String capture_mode_chg;
	private String trip_index_chg;

	@Override
	public List<TripOp> getTrip_ops() {
		return trip_ops;
	}

	@Override
	public void setTrip_ops(List<TripOp> trip_ops) {
		// No copy is made, so anything added to the caller's list after this call also appears in
		// this diff.
		this.trip_ops = trip_ops;
	}

	@Override
	public String getTrip_name_chg() {
		return trip_name_chg;
	}

	@Override
	public void setTrip_name_chg(String trip_name_chg) {
		this.trip_name_chg = trip_name_chg;
	}

	@Override
	public String getTrip_end_date_chg() {
		return trip_end_date_chg;
	}

	@Override
	public void setTrip_end_date_chg(String trip_end_date_chg) {
		this.trip_end_date_chg = trip_end_date_chg;
	}

	@Override
	public String getTrip_start_date_chg() {
		return trip_start_date_chg;
	}

	@Override
	public void setTrip_start_date_chg(String trip_start_date_chg) {
		this.trip_start_date_chg = trip_start_date_chg;
	}

	@Override
	public String getIs_paused_or_exported_chg() {
		return is_paused_or_exported_chg;
	}

	@Override
	public void setIs_paused_or_exported_chg(String is_paused_or_exported_chg) {
		this.is_paused_or_exported_chg = is_paused_or_exported_chg;
	}

	@Override
	public String getCapture_mode_chg() {
		return capture_mode_chg;
	}

	@Override
	public void setCapture_mode_chg(String capture_mode_chg) {
		this.capture_mode_chg = capture_mode_chg;
	}

	@Override
	public String getTrip_index_chg() {
		return trip_index_chg;
	}

	@Override
	public void setTrip_index_chg(String trip_index_chg) {
		this.trip_index_chg = trip_index_chg;
	}

}
