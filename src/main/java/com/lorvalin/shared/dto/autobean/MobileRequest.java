/*
 * Defines the properties of a request sent by the mobile client, as an AutoBean interface that
 * MobileFactory creates and AutoBeanCodex encodes or decodes. Every property is a String except
 * diffs, which carries a list of TripDiff beans, so ids, dates and revisions all travel as text.
 * Each getter and setter pair must keep matching names, because AutoBeans derive the JSON property
 * names from them.
 */
package com.lorvalin.shared.dto.autobean;

import java.util.List;

/**
 * Interface of a mobile request
 *
 */
public interface MobileRequest { 
	
	String getAction();
	void setAction(String action);
	
	String getProtocol_version();
	void setProtocol_version(String protocol_version);
	
	String getUser_id();
	void setUser_id(String user_id);
	
	String getPasswd();
	void setPasswd(String key);
	
	String getToken();
	void setToken(String token);
	
	String getTrip_name();
	void setTrip_name(String trip_name);
	
	String getTrip_start_date();
	void setTrip_start_date(String trip_start_date);
	
	String getTrip_end_date();
	void setTrip_end_date(String trip_end_date);
	
	String getTrip_id();
	void setTrip_id(String trip_id);
	
	/**
	 * Together with upto_rev, bounds a range of revision numbers, both given as text.
	 */
	String getFrom_rev();
	void setFrom_rev(String from_rev);
	
	String getUpto_rev();
	void setUpto_rev(String upto_rev);
	
	List<TripDiff> getDiffs();
	void setDiffs(List<TripDiff> diffs);
	
	String getUsr_name_chg();
	void setUsr_name_chg(String usr_name_chg);
	
	String getPasswd_chg();
	void setPasswd_chg(String key_chg);
	
	String getEmail_chg();
	void setEmail_chg(String email_chg);
	
	String getEmail();
	void setEmail(String email);
	
	String getUsername();
	void setUsername(String username);
	
	String getFb_token();
	void setFb_token(String fb_token);
	
	String getCompressed_trip_id();
	void setCompressed_trip_id(String compressed_trip_id);
	
	String getCompressed_trip_data();
	void setCompressed_trip_data(String compressed_trip_data);
	
	String getSecurity();
	void setSecurity(String security);
	
	String getValidity_limit();
	void setValidity_limit(String validity_limit);
}
