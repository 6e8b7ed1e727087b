/*
 * Stand-in for the Mobage SDK's error value: a code and a description.
 */
package com.mobage.android;

public class Error {
	private final int m_code;
	private final String m_description;

	public Error(int code, String description) {
		m_code = code;
		m_description = description;
	}

	public int getCode() { return m_code; }

	public String getDescription() { return m_description; }
}
