/*
 * Plain mutable holder behind the TripOp interface, with eight String properties that are stored
 * and returned exactly as given, with no parsing, validation or derived values.
 */
package com.lorvalin.shared.dto.autobean;

/**
 * 
 * The implementation you need for tripOp
 *
 */
public class TripOpImpl implements TripOp {

	/**
	 * Every field stays null until its setter is called, and setters accept null or any text, so
	 * callers must parse and range-check the values themselves.
	 */
	private String op;
	private String time;
	private String lon;
	private String lat;
	private String alt;
	private String idx;
	private String acc;
	private String lts;

	@Override
	public String getOp() {
		return op;
	}

	@Override
	public void setOp(String op) {
		this.op = op;
	}

	@Override
	public String getTime() {
		return time;
	}

	@Override
	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String getLon() {
		return lon;
	}

	@Override
	public void setLon(String lon) {
		this.lon = lon;
	}

	@Override
	public String getLat() {
		return lat;
	}

	@Override
	public void setLat(String lat) {
		this.lat = lat;
	}

	@Override
	public String getAlt() {
		return alt;
	}

	@Override
	public void setAlt(String alt) {
		this.alt = alt;
	}

	@Override
	public String getIdx() {
		return idx;
	}

	@Override
	public void setIdx(String idx) {
		this.idx = idx;
	}

	@Override
	public String getAcc() {
		return acc;
	}

	@Override
	public void setAcc(String acc) {
		this.acc = acc;
	}

	@Override
	public String getLts() {
		return lts;
	}

	@Override
	public void setLts(String lts) {
		this.lts = lts;
	}

}
