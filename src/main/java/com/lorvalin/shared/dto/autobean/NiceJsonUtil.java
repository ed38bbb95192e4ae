/*
 * Renders a decoded AutoBean Splittable tree as indented JSON-like text for display in HTML, with
 * <br> as the line break and one &#160; per indent step. toIndentedJson starts a depth-first walk
 * at depth zero. inner checks the node kind and recurses into array elements and object values
 * with the depth raised by one.
 */
package com.lorvalin.shared.dto.autobean;

import com.google.web.bindery.autobean.shared.Splittable;

import java.util.List;

/**
 * Simple class to generate pretty json output from an AutoBean generation
 * 
 *
 */
@SuppressWarnings("rawtypes")
public class NiceJsonUtil {

	private static String newLineString="<br>";
	private static String nonBreakingSpaceString="&#160;";

	/**
	 * tabulation is the nesting depth. Each level adds one &#160;, so depth 2 is indented by two
	 * non-breaking spaces.
	 */
	private static void inner(StringBuilder builder,
			Splittable itemSplittable, int tabulation) {

		// An array opens on a new line with its bracket at the current depth. Elements are written
		// one level deeper and separated by a comma and a line break, with no comma after the last
		// one.
		if (itemSplittable.isIndexed()) {
			builder.append(newLineString);
			for (int i=0;i<tabulation;i++){builder.append(nonBreakingSpaceString);}
			builder.append("[");
			builder.append(newLineString);
			for (int i=0;i<itemSplittable.size();i++) {
				inner(builder, itemSplittable.get(i), tabulation+1);
				if (i<itemSplittable.size()-1){
					builder.append(",");
					builder.append(newLineString);
				}
			}
			for (int i=0;i<tabulation;i++){builder.append(nonBreakingSpaceString);}
			builder.append(newLineString);
			for (int i=0;i<tabulation;i++){builder.append(nonBreakingSpaceString);}
			builder.append("]");
		}
		// The kind checks are separate ifs rather than else-ifs, so output relies on each node
		// reporting just one kind.
		if (itemSplittable.isKeyed()) {
			for (int i=0;i<tabulation;i++){builder.append(nonBreakingSpaceString);
			}
			builder.append("{");
			builder.append(newLineString);
			List keyList = itemSplittable.getPropertyKeys();
			// Keys are written in the order getPropertyKeys returns them. Each key line is
			// indented one level deeper than its brace; for example, at depth 0 a key gets one
			// &#160;.
			for (int i=0;i<keyList.size();i++) {

				for (int j=0;j<tabulation+1;j++){
					builder.append(nonBreakingSpaceString);	
				}
				
				// a javascript object property is surrounded by quotes
				builder.append("\"");
				builder.append((String)keyList.get(i));
				builder.append("\"");
				builder.append(" : ");
				// Values are rendered at depth+1, and a nested object writes its own indent first.
				// So at depth 0, the line for a key holding an object reads: one &#160;, "a" : ,
				// one &#160;, then {.
				inner(builder, itemSplittable.get((String)keyList.get(i)),
						tabulation+1);
				if (i<keyList.size()-1) {
					builder.append(",");
					builder.append(newLineString);
				}
			}
			builder.append(newLineString);
			for (int i=0;i<tabulation;i++){builder.append(nonBreakingSpaceString);}
			builder.append("}");
		}
		if (itemSplittable.isBoolean()) {
			builder.append(String.valueOf(itemSplittable.asBoolean()));
		}
		if (itemSplittable.isNumber()) {
			// asNumber returns a double, so whole numbers print with a fraction; for example, 3
			// becomes "3.0".
			builder.append(String.valueOf(itemSplittable.asNumber()));
		}
		if (itemSplittable.isString()) {
			// a javascript strings is described using double quotes!

			builder.append("\"");
			builder.append(itemSplittable.asString());
			builder.append("\"");
		}

	}

	/**
	 * Recursively walks the tree and returns it as HTML-indented JSON text
	 */
	public static String toIndentedJson(Splittable splittable) {

		StringBuilder builder =  new StringBuilder();
		inner(builder, splittable, 0);
		return builder.toString();
	}



}
