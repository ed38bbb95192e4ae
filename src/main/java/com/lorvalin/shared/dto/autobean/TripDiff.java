/*
 * AutoBean interface for one change set of a trip: a list of TripOp entries plus _chg properties,
 * each holding one new trip attribute as text. MobileUtil.generateRandomnTrip leaves every _chg
 * property null.
 */
package com.lorvalin.shared.dto.autobean;

import java.util.List;

/**
 * Interface of a differential trip
 *
 */
public interface TripDiff {
	
	List<TripOp> getTrip_ops();	
	void setTrip_ops(List<TripOp> trip_ops);
	
	String getTrip_name_chg();
	void setTrip_name_chg(String trip_name_chg);
	
	String getTrip_end_date_chg();
	void setTrip_end_date_chg(String trip_end_date_chg);
	
	String getTrip_start_date_chg();
	void setTrip_start_date_chg(String trip_start_date_chg);
	
	String getIs_paused_or_exported_chg();
	void setIs_paused_or_exported_chg(String is_paused_or_exported_chg);
	
	String getCapture_mode_chg();
	void setCapture_mode_chg(String capture_mode_chg);
	
	String getTrip_index_chg();	
	void setTrip_index_chg(String trip_index_chg);
	
}
