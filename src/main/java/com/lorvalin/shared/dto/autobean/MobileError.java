package com.lorvalin.shared.dto.autobean;

/**
 * Error codes returned when there is an error
 *
 */
public enum MobileError {
	// the standard: no problem
	NO_ERROR,
	// our code is having problems
	UNHANDLED_ERROR,
	// the server does not respond
	SERVER_NOT_RESPONDING,
	// username OR password wrong... we don't give details for security reasons
	WRONG_ID_PASSWORD,
	// the account requested is not yet activated
	USER_NOT_ACTIVATED,
	// the user_id or pseudonym on login are not found
	USER_DOES_NOT_EXIST,
	// the username password combination is wrong
	WRONG_USERNAME_PASSWORD,
	// In case the revision asked by the mobile app does not exist anymore in the DB
	REV_DOES_NOT_EXIST,
	// The user id or revision number is not an integer
	NUMBER_FORMAT,
	// The trip_id which is identified as to be deleted is already deleted...
	TRIP_ALREADY_DELETED,
	// The revision numbers from from_rev to upto_rev are already in the database
	CONFLICT_IN_REVISION,
	// Modifications from a given revision have already been uploaded by the mobile client
	MODIF_ALREADY_UPLOADED,
	// Error code display on the mobile when we can't create an account because the user name requested is not available
	USER_NAME_NOT_AVAILABLE,
	// Error code display on the mobile when we can't create an account because the email is already in use
	EMAIL_NOT_AVAILABLE,
	// error returned by Facebook
	FB_SERVER_ERROR,
	// When trying to bind the FB account ID but we where already binded
	FB_ID_ALREADY_BINDED,
	// Can't find the fb account ID in the database
	FB_ID_NOT_BINDED,
	// The trip id sent has already been uploaded, the server side is responding that we are not
	// supposed to upload it
	COMPRESSED_TRIP_ALREADY_UPLOADED,
	// The compressed trip id does not exist
	WRONG_COMPRESSED_TRIP_ID,
	// The trip ID requested does not match a trip in the Database
	TRIP_DOES_NOT_EXIST,
	// A wrong mail address has been entered !
	EMAIL_NOT_ASSOCIATED_TO_A_VALID_ACCOUNT,
	// Unable to send e-mail to reset the user account
	UNABLE_TO_SEND_THE_MAIL_TO_RESET_ACCOUNT,
	// Unable to send e-mail to create the user account
	UNABLE_TO_SEND_THE_MAIL_TO_CREATE_ACCOUNT,
	// The maximum validity period of account creation or password reset has passed
	REQUEST_VALIDITY_DATE_HAS_PASSED,
	// The security code of the request is invalid
	REQUEST_SECURITY_CODE_INVALID,
}
