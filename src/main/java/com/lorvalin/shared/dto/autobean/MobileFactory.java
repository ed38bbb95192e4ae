package com.lorvalin.shared.dto.autobean;

import com.google.web.bindery.autobean.shared.AutoBean;
import com.google.web.bindery.autobean.shared.AutoBeanFactory;

/**
 * 
 * This is the interface of the autobean factory it will give access to classes and their encapsulation
 *
 */
public interface MobileFactory extends AutoBeanFactory {

	/**
	 * Each method hands back a fresh AutoBean; calling as() on it gives the proxy that
	 * AutoBeanCodex can encode.
	 */
	AutoBean<Trip> trip();
	AutoBean<TripDiff> tripDiff();
	AutoBean<TripOp> tripOp();
	AutoBean<MobileRequest> mobileRequest();
	AutoBean<MobileResponse> mobileResponse();
	
}
