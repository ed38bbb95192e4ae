/*
 * Lists the actions a mobile client can ask for; the request and response beans hold the action as
 * a plain String, not as this enum.
 */
package com.lorvalin.shared.dto.autobean;

/**
 * The action performed by the mobile application
 *
 */
public enum MobileAction {
	CREATE_ACCOUNT,
	INIT_ACCOUNT_CREATION,
	CREATE_NEW_ACCOUNT,
	GET_MY_TRIPS_LIST,
	GET_FRESH_TOKEN,
	CREATE_TRIP,
	MODIFY_TRIP,
	ILLEGAL_ABSTRACT,
	GET_ACCOUNT_TS,
	GET_TRIPS_MODIF,
	DEBUG_DROP_BIG_TABLE,
	MODIFY_ACCOUNT,
	GET_USER_ID,
	DELETE_TRIP,
	INIT_PASSWORD_RESET,
	RESET_PASSWORD,
	BIND_ACCOUNT_WITH_FB_ID,
	GET_USER_ID_AND_PASSWD_FROM_FB,
	UPLOAD_COMPRESSED_TRIP,
	GET_COMPRESSED_TRIP,
}
