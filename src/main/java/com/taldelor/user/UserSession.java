package com.taldelor.user;

/**
 * The user whose audio an AudioDecoder decodes.
 */
public class UserSession {
}
