/*
 * Member types a channel reports for each user. Reordering these constants changes the numbers
 * that are sent.
 */
package com.taldelor.api.voichannel;

/**
 * A channel member's type; Unity receives the ordinal.
 */
public enum MemberType {
	NormalMember,
	Admin
}
