/*
 * Static helpers built around MobileFactory and AutoBeanCodex. The create methods ask the factory
 * for a fresh bean and unwrap it with as(), fromJson decodes text back into such a proxy, and
 * toJson encodes any proxy obtained this way. The output format of toJson depends on a static mode
 * that every caller in the process shares; it is set through setMode and is COMPACT by default.
 */
package com.lorvalin.shared.dto.autobean;

import com.google.web.bindery.autobean.shared.AutoBean;
import com.google.web.bindery.autobean.shared.AutoBeanCodex;
import com.google.web.bindery.autobean.shared.AutoBeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The static methods of my autobeans are here !
 *
 */
public class MobileUtil {

	public enum JSONMode{INDENT,COMPACT};

	/**
	 * Shared by every caller: a change made through setMode affects all later toJson calls, and no
	 * synchronisation guards it.
	 */
	private static JSONMode mode=JSONMode.COMPACT;


	public static void setMode(JSONMode mode){
		MobileUtil.mode=mode;
	}

	public static String toJson(Object anyObject){

		String result=null;

		// INDENT gives HTML-indented text from NiceJsonUtil and COMPACT gives the plain codex
		// payload. The default branch leaves the result null.
		switch (mode) {
		case INDENT:
			result=toJsonIndent(anyObject);
			break;
		case COMPACT:
			result=toJsonCompact(anyObject);
			break;
		default:
			break;
		}
		return result;
	}

	private static String toJsonCompact(Object anyObject){

		// getAutoBean recovers the bean behind a proxy that came from as(), such as those returned
		// by the create methods below.
		AutoBean<?> anyBean=AutoBeanUtils.getAutoBean(anyObject);
		return AutoBeanCodex.encode(anyBean).getPayload();
	}

	/**
	 * This produces HTML output, with "<br>" line breaks and "&#160;" spaces, rather than plain
	 * JSON.
	 */
	public static String toJsonIndent(Object anyObject){

		AutoBean<?> anyBean=AutoBeanUtils.getAutoBean(anyObject);
		return NiceJsonUtil.toIndentedJson(AutoBeanCodex.encode(anyBean));
	}

	//Converts a JSON text to one of our beans
	public static Object fromJson(String json, MobileFactory factory, Class clazz){
		// clazz must be one of the interfaces MobileFactory exposes, for example
		// MobileRequest.class. The caller casts the returned proxy to that type.
		AutoBean<?> bean = AutoBeanCodex.decode(factory, clazz, json);
		return bean.as();
	}
	
	public static Trip createTrip(MobileFactory factory) {
		return factory.trip().as();
	}
	
	public static TripDiff createTripDiff(MobileFactory factory) {
		return factory.tripDiff().as();
	}
	
	public static TripOp createTripOp(MobileFactory factory) {
		return factory.tripOp().as();
	}
	
	public static MobileRequest createMobileRequest(MobileFactory factory) {
		return factory.mobileRequest().as();
	}
	
	public static MobileResponse createMobileResponse(MobileFactory factory) {
		return factory.mobileResponse().as();
	}

	/**
	 * Builds a fixed, deterministic sample trip at revision "3" holding three diffs of three ops
	 * each. trip_id and all the _chg fields of the diffs stay unset.
	 */
	public static Trip generateRandomnTrip(MobileFactory factory) {

		Trip mytrip=  createTrip(factory);
		mytrip.setTrip_rev("3");

		@SuppressWarnings({ "rawtypes", "unchecked" })
		List<TripDiff> mytripdiff= new ArrayList();

		for (int i=0; i<3;i++) {
			TripDiff tripdiff= createTripDiff(factory);		
			@SuppressWarnings({ "rawtypes", "unchecked" })
			List<TripOp> trip_op_array = new ArrayList();	

			for (int j=0;j<3;j++) {

				TripOp tripop = createTripOp(factory);
				tripop.setAlt("0");
				tripop.setLat(String.valueOf(j));
				tripop.setLon(String.valueOf(j));
				// Time runs from 0 to 8 across all nine ops, since diff i, op j gets j+3i; for
				// example, diff 2, op 1 gives 7. Lat and lon repeat 0 to 2 in every diff.
				tripop.setTime(String.valueOf(j+(i*3)));
				trip_op_array.add(tripop);
			}	


			tripdiff.setTrip_ops(trip_op_array);
			mytripdiff.add(tripdiff);
		}


		mytrip.setDiffs(mytripdiff);		
		return  mytrip ;

	}
}
