package com.TelriLia.models;

/**
 * The user as the server returns it on registration and verification.
 */
public class UserDetail {
	public String uid, security_token, firstName, lastName, userName, email, password, phoneNo,
			countryId, deviceId, device, createTime, status, authorization_code;
}
