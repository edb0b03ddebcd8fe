/*
 * Error codes passed to VoiChannelAPIListener.onError. Each code's number is its position in this
 * list, so reordering constants or adding them in the middle changes what the listener side
 * receives.
 */
package com.taldelor.api.voichannel;

/**
 * Errors reported to the API listener; Unity receives the ordinal.
 */
public enum ErrorType {
	ErrorUnknown,
	ErrorNetworkInvalid,
	ErrorInvalidUserID,
	ErrorUserIDInUse,
	ErrorWrongUserPassword,
	ErrorServerIsFull,
	ErrorChannelIsNotExist,
	ErrorChannelIsFull,
	ErrorPermissionDenial,
	ErrorAppNotExsit,
	ErrorUserNotExsit
}
