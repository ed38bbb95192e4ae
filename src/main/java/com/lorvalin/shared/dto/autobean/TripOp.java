/*
 * AutoBean interface for one entry of a TripDiff. Every property, including time, lon, lat and
 * alt, is carried as a String.
 */
package com.lorvalin.shared.dto.autobean;

/**
 * 
 * Interface for a trip operation
 *
 */
public interface TripOp {

	String getOp();

	void setOp(String op);

	String getTime();

	void setTime(String time);

	String getLon();

	void setLon(String lon);

	String getLat();

	void setLat(String lat);

	String getAlt();

	void setAlt(String alt);

	String getIdx();

	void setIdx(String idx);

	String getAcc();

	void setAcc(String acc);

	String getLts();

	void setLts(String lts);

}
