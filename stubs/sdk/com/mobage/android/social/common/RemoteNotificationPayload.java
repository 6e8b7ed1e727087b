/*
 * Stand-in for the Mobage SDK's push payload: the message a push carries.
 */
package com.mobage.android.social.common;

public class RemoteNotificationPayload {
	private final String m_message;

	public RemoteNotificationPayload(String message) {
		m_message = message;
	}

	public String getMessage() { return m_message; }
}
