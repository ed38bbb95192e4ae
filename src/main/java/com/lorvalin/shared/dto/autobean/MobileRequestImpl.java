/*
 * Field-backed implementation of MobileRequest in which each setter stores its argument and each
 * getter returns it unchanged, except for the two email properties, which are lower-cased. Unset
 * properties read as null, and nothing is trimmed or validated.
 */
package com.lorvalin.shared.dto.autobean;

import java.util.List;

/**
 * 
 * The implementation you need for mobileRequest
 *
 */
public class MobileRequestImpl implements MobileRequest {
	
	private String action;
	private String protocol_version;
	private String user_id;
	/**
	 * Filled by setPasswd, whose parameter is named key.
	 */
	private String passwd;
	private String token;
	private String trip_name;
	private String trip_start_date;
	private String trip_end_date;
	private String trip_id;
	private String from_rev;
	private String upto_rev;
	/**
	 * Holds the caller's list reference, not a copy, so later changes to that list show up through
	 * getDiffs.
	 */
	private List<TripDiff> diffs;
	private String usr_name_chg;
	private String passwd_chg;
	private String email_chg;
	private String email;
	private String username;
	private String fb_token;
	private String compressed_trip_id;
	private String compressed_trip_data;
	private String security;
	private String validity_limit;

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

	@Override
	public String getUser_id() {
		return user_id;
	}

	@Override
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	@Override
	public String getPasswd() {
		return passwd;
	}

	@Override
	public void setPasswd(String key) {
		this.passwd = key;
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getTrip_name() {
		return trip_name;
	}
	
	@Override
	public void setTrip_name(String trip_name) {
		this.trip_name = trip_name;
	}

	public String getTrip_start_date() {
		return trip_start_date;
	}

	public void setTrip_start_date(String trip_start_date) {
		this.trip_start_date = trip_start_date;
	}

	public String getTrip_end_date() {
		return trip_end_date;
	}

	public void setTrip_end_date(String trip_end_date) {
		this.trip_end_date = trip_end_date;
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

	@SuppressWarnings("rawtypes")
	public List<TripDiff> getDiffs() {		
		return diffs;
	}

	@SuppressWarnings("rawtypes")
	public void setDiffs(List<TripDiff> diffs) {
		this.diffs = diffs;
	}

	public String getUsr_name_chg() {
		return usr_name_chg;
	}

	public void setUsr_name_chg(String usr_name_chg) {
		this.usr_name_chg = usr_name_chg;
	}

	public String getPasswd_chg() {
		return passwd_chg;
	}

	public void setPasswd_chg(String key_chg) {
		this.passwd_chg = key_chg;
	}

	/**
	 * Lower-cases again on the way out with String.toLowerCase(), which uses the default locale.
	 * Null is returned as null, so callers still need their own null check.
	 */
	public String getEmail_chg() {
		if (email_chg == null) {
			return null;
		} 
		return email_chg.toLowerCase();
	}

	public void setEmail_chg(String email_chg) {
		if (email_chg == null) {
			this.email_chg = null;
		} else {
			this.email_chg = email_chg.toLowerCase();
		}		
	}

	/**
	 * Follows the same rule as getEmail_chg: the stored value comes back lower-cased, or null if
	 * it was never set.
	 */
	public String getEmail() {
		if (email == null) {
			return null;
		}
		return email.toLowerCase();
	}

	public void setEmail(String email) {
		if (email == null) {
			this.email = null;		
		} else {
			this.email = email.toLowerCase();
		}		
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	
	public String getFb_token() {
		return fb_token;
	}

	public void setFb_token(String fb_token) {
		this.fb_token = fb_token;
	}

	public String getCompressed_trip_id() {
		return compressed_trip_id;
	}

	public void setCompressed_trip_id(String compressed_trip_id) {
		this.compressed_trip_id = compressed_trip_id;
	}

	/**
	 * The compressed trip travels as a single String and is stored as given.
	 */
	public String getCompressed_trip_data() {
		return compressed_trip_data;
	}

	public void setCompressed_trip_data(String compressed_trip_data) {
		this.compressed_trip_data = compressed_trip_data;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getValidity_limit() {
		return validity_limit;
	}

	/**
	 * Like every other scalar here, the limit is kept as text with no parsing.
	 */
	@Override
	public void setValidity_limit(String validity_limit) {
		this.validity_limit = validity_limit;
	}

}
