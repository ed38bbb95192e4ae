package com.lorvalin.shared.dto.autobean;

import java.util.List;

/**
 * Interface of a mobile response
 *
 */
public interface MobileResponse {
	// metadata
	String getAction();
	void setAction(String action);
	String getProtocol_version();
	void setProtocol_version(String protocol_version);
	// account data 
	String getUser_id();
	void setUser_id(String user_id);
	String getUser_name();
	void setUser_name(String user_name);
	// for security data
	String getPasswd();
	void setPasswd(String passwd);
	String getToken();
	void setToken(String token);
	// trip data
	List<Trip> getTrips_list();
	void setTrips_list(List<Trip> trips_list);
	// error code
	String getError_code();
	void setError_code(String error_code);
	// The id of the trip created or modified
	String getTrip_id();
	void setTrip_id(String trip_id);
	// revision that have been modified 
	String getFrom_rev();
	void setFrom_rev(String from_rev);
	String getUpto_rev();
	void setUpto_rev(String upto_rev);
	// the timestamp of the account
	String getAccount_ts();
	void setAccount_ts(String account_ts);
	// differences with local and remote versions of trips
	List<TripDiff> getDiffs();
	void setDiffs(List<TripDiff> diffs);
	// The facebook ID of the user account
	String getFb_id();
	void setFb_id(String fb_id);
	// The compressed trip ID that has been successfully upoloaded
	String getCompressed_trip_id();
	void setCompressed_trip_id(String compressed_trip_id);
	// The compressed trip data that needs to be downloded
	String getCompressed_trip_data();
	void setCompressed_trip_data(String compressed_trip_data);
}
