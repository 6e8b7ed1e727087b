/*
 * Stand-in for the Mobage SDK's user: the fields the app reads, as plain values.
 */
package com.mobage.android.social;

public class User {
	public enum Field { ID, NICKNAME, THUMBNAIL_URL, HAS_APP, GRADE }

	private final String m_id;
	private final String m_nickname;
	private final String m_thumbnailUrl;
	private final int m_grade;
	private final boolean m_hasApp;

	public User(String id, String nickname, String thumbnailUrl, int grade, boolean hasApp) {
		m_id = id;
		m_nickname = nickname;
		m_thumbnailUrl = thumbnailUrl;
		m_grade = grade;
		m_hasApp = hasApp;
	}

	public String getId() { return m_id; }
	public String getNickname() { return m_nickname; }
	public String getThumbnailUrl() { return m_thumbnailUrl; }
	public int getGrade() { return m_grade; }
	public boolean isHasApp() { return m_hasApp; }
}
