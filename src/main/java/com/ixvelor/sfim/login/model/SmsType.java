/*
 * SMS purpose values whose toString yields lowercase text, e.g. REGISTER gives "register".
 */
package com.ixvelor.sfim.login.model;

public enum SmsType {
	FORGET("forget"), REGISTER("register"), ALTER("alter");

	private String text;

	private SmsType(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Returns the constructor text rather than the constant name, so concatenation yields
		// "forget", not "FORGET".
		return text;
	}
}
