/*
 * One test runs an AutoBean trip made by MobileUtil through JSON and back, and then a request and
 * a response through the Jackson mapper from JsonMapperHolder. MobileUtil's output mode is global
 * state, so the test puts it back to compact in a finally block.
 */
package com.lorvalin.shared.dto.autobean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.web.bindery.autobean.vm.AutoBeanFactorySource;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.JsonMapperHolder;

/**
 * The mobile JSON library: AutoBean trips through MobileUtil, and the Jackson mapper of the
 * trip server's requests and responses.
 */
class JsonLibraryTest {

	@Test
	void tripsAndMessagesGoToJsonAndBack() throws Exception {
		MobileFactory factory = AutoBeanFactorySource.create(MobileFactory.class);
		Trip trip = MobileUtil.generateRandomnTrip(factory);
		trip.setTrip_id("T1");
		String compact = MobileUtil.toJson(trip);
		// The revision "3" and the shape of the diffs come from generateRandomnTrip, as the later
		// assertions confirm; the compact form has no spaces at all.
		assertTrue(compact.startsWith("{\"trip_id\":\"T1\",\"trip_rev\":\"3\",\"diffs\":[{\"trip_ops\":[{"), compact);
		assertFalse(compact.contains(" "));
		MobileUtil.setMode(MobileUtil.JSONMode.INDENT);
		try {
			String indented = MobileUtil.toJson(trip);
			// Indented output uses <br> for line breaks and &#160; for indentation, and puts
			// spaces around the colons.
			assertTrue(indented.startsWith("{<br>&#160;\"trip_id\" : \"T1\",<br>"), indented);
		} finally {
			MobileUtil.setMode(MobileUtil.JSONMode.COMPACT);
		}
		// The trip is read back from the compact text; the values checked below are fixed by the
		// generator.
		Trip back = (Trip) MobileUtil.fromJson(compact, factory, Trip.class);
		assertEquals("3", back.getTrip_rev());
		assertEquals(3, back.getDiffs().size());
		TripOp op = back.getDiffs().get(2).getTrip_ops().get(1);
		assertEquals("7", op.getTime());
		assertEquals("1", op.getLat());
		assertEquals("0", op.getAlt());

		ObjectMapper mapper = JsonMapperHolder.getInstance().getMapper();
		MobileRequestImpl request = new MobileRequestImpl();
		request.setAction(MobileAction.GET_COMPRESSED_TRIP.toString());
		request.setUser_id("42");
		TripOpImpl requestOp = new TripOpImpl();
		requestOp.setIdx("4");
		TripDiffImpl diff = new TripDiffImpl();
		diff.setTrip_ops(List.of(requestOp));
		request.setDiffs(new ArrayList<>(List.of(diff)));
		// Only the fields that were set appear in the output, in the order action, user_id, diffs.
		assertEquals("{\"action\":\"GET_COMPRESSED_TRIP\",\"user_id\":\"42\",\"diffs\":[{\"trip_ops\":[{\"idx\":\"4\"}]}]}",
				mapper.writeValueAsString(request));

		// A nested response: its trips_list items read back as Trip beans, and its own diffs hold
		// a name change.
		MobileResponse response = mapper.readValue("{\"error_code\":\"NO_ERROR\",\"trips_list\":[{\"trip_id\":\"9\","
				+ "\"diffs\":[{\"trip_ops\":[{\"op\":\"add\",\"lon\":\"2.35\"}]}]}],\"diffs\":[{\"trip_name_chg\":\"Alps\"}]}",
				MobileResponseImpl.class);
		assertEquals("NO_ERROR", response.getError_code());
		Trip listed = response.getTrips_list().get(0);
		assertEquals("9", listed.getTrip_id());
		assertEquals("2.35", listed.getDiffs().get(0).getTrip_ops().get(0).getLon());
		assertEquals("Alps", response.getDiffs().get(0).getTrip_name_chg());
	}

}
