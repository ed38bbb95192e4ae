/*
 * Field-backed implementation of MobileResponse in which every setter stores its argument as given
 * and every getter returns it, with no conversion, validation or defaults. Properties that are
 * never set read as null. The two list properties hold the caller's list reference, so a list
 * filled after it has been set is what the getter returns.
 */
package com.lorvalin.shared.dto.autobean;

import java.util.List;

/**
 * 
 * The implementation you need for mobileResponse
 *
 */
public class MobileResponseImpl implements MobileResponse {
	
	private String action;
	private String protocol_version;
	private String user_id;
	private String user_name;
	private String passwd;
	private String token;
	/**
	 * Holds the trips sent back to the client, each with its own id, revision and list of diffs.
	 */
	private List<Trip> trips_list;
	/**
	 * Holds the error code as text. Nothing here ties the value to the MobileError constants.
	 */
	private String error_code;
	private String trip_id;
	/**
	 * Together with upto_rev, reports a range of revisions back to the client as text.
	 */
	private String from_rev;
	private String upto_rev;
	/**
	 * Holds the account timestamp, kept as a String like every other scalar property here.
	 */
	private String account_ts;
	private List<TripDiff> diffs;
	private String fb_id;
	private String compressed_trip_id;
	private String compressed_trip_data;
	
	@Override
	public String getAction() {
		return action;
	}
	@Override
	public void setAction(String action) {
		this.action = action;
	}
	@Override
	public String getProtocol_version() {
		return protocol_version;
	}
	@Override
	public void setProtocol_version(String protocol_version) {
		this.protocol_version = protocol_version;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	public List<Trip> getTrips_list() {
		return trips_list;
	}
	/**
	 * Stores the caller's list itself, not a copy, even though the parameter is named trip.
	 */
	public void setTrips_list(List<Trip> trip) {
		this.trips_list = trip;
	}
	public String getError_code() {
		return error_code;
	}
	/**
	 * Stores the argument in error_code even though the parameter is named description.
	 */
	public void setError_code(String description) {
		this.error_code = description;
	}
	public String getTrip_id() {
		return trip_id;
	}
	public void setTrip_id(String trip_id) {
		this.trip_id = trip_id;
	}
	public String getFrom_rev() {
		return from_rev;
	}
	public void setFrom_rev(String from_rev) {
		this.from_rev = from_rev;
	}
	public String getUpto_rev() {
		return upto_rev;
	}
	public void setUpto_rev(String upto_rev) {
		this.upto_rev = upto_rev;
	}
	
	public String getAccount_ts() {
		return account_ts;
	}
	public void setAccount_ts(String account_ts) {
		this.account_ts = account_ts;
	}
	
	public List<TripDiff> getDiffs() {
		return diffs;
	}
	public void setDiffs(List<TripDiff> diffs) {
		this.diffs = diffs;
	}
	
	public String getFb_id() {
		return fb_id;
	}
	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}
	public String getCompressed_trip_id() {
		return compressed_trip_id;
	}
	public void setCompressed_trip_id(String compressed_trip_id) {
		this.compressed_trip_id = compressed_trip_id;
	}
	public String getCompressed_trip_data() {
		return compressed_trip_data;
	}
	public void setCompressed_trip_data(String compressed_trip_data) {
		this.compressed_trip_data = compressed_trip_data;
	}
	

	
}
