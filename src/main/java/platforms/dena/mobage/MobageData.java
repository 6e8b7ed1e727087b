/*
 * Holds the Mobage session state in one lazily created singleton: access token, local user, grade,
 * coin balance, notification flag and friend lists. Friends arrive in pages: setFriends starts
 * fresh arrays, addFriends appends, and the call whose bHasMoreFriends is false marks friends as
 * initialised and builds the combined friends JSON. isInitialize becomes true only after a
 * setLocalUser overload and that final page have both run. Users become JSON objects with the
 * user_id, nickname and profile_image_url keys.
 */
package platforms.dena.mobage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mobage.android.social.User;
import com.skeinglobe.vikingwars.main.GemsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobageData {
	static final String TAG = "MobageData";
	/**
	 * The shared instance, created on the first getInstance call.
	 */
	private static MobageData ms_data = null;
	private JSONArray m_appFriendArray;
	private JSONArray m_friendArray;
	private String m_accessToken;
	private String m_userId;
	private String m_nickname;
	private String m_profileImageUrl;
	/**
	 * Starts true so that the first checkFirstLogin after creation, or after uninitialize, returns
	 * true.
	 */
	private boolean m_firstLogin = true;
	private boolean m_initLocalUser = false;
	private boolean m_initFriends = false;
	private JSONObject m_user = null;
	private int m_grade = 0;
	private int m_mobageBalance = 0;
	/**
	 * Built only when the last friends page arrives, and null before then.
	 */
	private JSONObject m_friends = null;
	private boolean m_bEnableNotification = false;

	/**
	 * Creates the instance and both empty arrays on the first call; every later assignment also
	 * uses a new JSONArray, so the array getters never return null.
	 */
	public static MobageData getInstance()
	{
		if(ms_data == null)
		{
			ms_data = new MobageData();
			ms_data.m_appFriendArray = new JSONArray();
			ms_data.m_friendArray = new JSONArray();
		}
		return ms_data;
	}
	/**
	 * Resets the friend arrays, user JSON, friends JSON, and the init and first-login flags. The
	 * access token, id, nickname, profile URL, grade, balance and notification flag keep their
	 * values.
	 */
	public void uninitialize()
	{
		ms_data.m_appFriendArray = new JSONArray();
		ms_data.m_friendArray = new JSONArray();
		m_user = null;
		m_friends = null;
		m_initLocalUser = false;
		m_initFriends = false;
		m_firstLogin = true;
	}
	/**
	 * Returns true only once, then false until uninitialize sets the flag again; for example,
	 * three calls give true, false, false, and one more after uninitialize gives true.
	 */
	public boolean checkFirstLogin()
	{
		boolean ret = false;
		if(m_firstLogin == true)
		{
			m_firstLogin = false;
			ret = true;
		}
		return ret;
	}

	public boolean isInitialize()
	{
		return (m_initLocalUser && m_initFriends);
	}

	public boolean isInitLocalUser()
	{
		return m_initLocalUser;
	}
	public boolean isInitFriends()
	{
		return m_initFriends;
	}
	public String getAccessToken() { return m_accessToken; }
	public JSONObject getLocalUser() { return m_user; }
	public String getUserId() { return m_userId; }
	public String getNickname() { return m_nickname; }
	public String getProfileImageUrl() { return m_profileImageUrl; }
	public int getGrade() { return m_grade; }
	public int getMobageBalance() { return m_mobageBalance; }
	public JSONObject getFriends() { return m_friends; }
	public JSONArray getAppFriendsArray() { return m_appFriendArray; }
	public JSONArray getFriendsArray() { return m_friendArray; }
	public int getFriendCount() { return (m_friendArray==null) ? 0 : m_friendArray.length(); }
	/**
	 * Counts both lists: with 2 app friends and 1 other, getFriendCount gives 1 and this method
	 * gives 3.
	 */
	public int getWholeFriendCount() {
		return ((m_friendArray == null) ? 0 : m_friendArray.length()) +
			   ((m_appFriendArray == null) ? 0 : m_appFriendArray.length());
	}

	/**
	 * Searches only the app friends by user_id and returns null when no entry matches. Because
	 * optString yields "" for a missing key, an empty or absent friend_nickname falls back to
	 * nickname.
	 */
	public String getFriendNickname(String _mobage_id)
	{
		String name = null;
		for(int idx=0, max=m_appFriendArray.length();idx<max;idx++)
		{
			try {
				JSONObject jsonFriend = m_appFriendArray.getJSONObject(idx);
				String user_id = jsonFriend.optString("user_id");
				if(_mobage_id.equals(user_id))
				{
					// フレンドにニックネームが設定されていれば、名前はそれを取得する
					name = jsonFriend.optString("friend_nickname");
					if(name.length() <= 0)
					{
						// ニックネーム取得
						name = jsonFriend.optString("nickname");
					}							
					break;
				}
			} catch (JSONException e) {
				Log.e("MobageData", e.getMessage());
			}}
		return name;
	}
	public void setAccessToken(String accessToken)
	{
		m_accessToken = accessToken;
	}

	/**
	 * Stores and mutates the passed object. optString turns a missing user_id into "", which is
	 * then written back, so m_user holds a string user_id, for example "" when the source lacked
	 * one. The grade is not touched by this overload.
	 */
	public void setLocalUser(JSONObject user)
	{
		Log.d(TAG,"setLocalUser()");

		m_user = user;
		m_userId = user.optString("user_id");
		m_nickname = user.optString("nickname");
		m_profileImageUrl = user.optString("profile_image_url");

		try {
			m_user.put("user_id", m_userId);
		} catch (JSONException e) {
			Log.e(TAG, "setLocalUser exception: "+e.toString());
		}
		
		m_initLocalUser = true;
	}

	/**
	 * Builds a fresh user JSON from the parts and, unlike the JSONObject overload, also sets the
	 * grade.
	 */
	public void setLocalUser(String in_user_id, String in_nickname, String in_profile_image_url, int in_grade)
	{
		Log.d(TAG,"setLocalUser()");

		m_user = mobageUser2GemsUser(in_user_id, in_nickname, in_profile_image_url);

		m_userId = in_user_id;
		m_nickname = in_nickname;
		m_profileImageUrl = in_profile_image_url;
		m_grade = in_grade;

		try {
			m_user.put("user_id", m_userId);
		} catch (JSONException e) {
			Log.e(TAG, "setLocalUser exception: "+e.toString());
		}
		
		m_initLocalUser = true;
	}

	public void setMobageBalance(int mobageBalance)
	{
		m_mobageBalance = mobageBalance;
	}

	public void setMobageNotificationSetting(boolean _bEnable)
	{
		m_bEnableNotification = _bEnable;
	}
	// true : 受け取る/ false : 受け取らない
	public boolean getMobageNotificationSetting()
	{
		return m_bEnableNotification;
	}

	/**
	 * Handles the first page of a paged friend load: it replaces both arrays, then splits users by
	 * isHasApp. When bHasMoreFriends is true, the init flag and the combined JSON wait for an
	 * addFriends call.
	 */
	public void setFriends(ArrayList<User> friends, boolean bHasMoreFriends)
	{
		Log.d(TAG,"setFriends() "+friends.size());

		m_appFriendArray = new JSONArray();
		m_friendArray = new JSONArray();
		for(int idx=0,max=friends.size();idx<max;idx++)
		{
			User currentFriend = friends.get(idx);
			JSONObject currentFriendJSON = MobageData.mobageUser2GemsUser(currentFriend);
			if (currentFriend.isHasApp()) {
				m_appFriendArray.put(currentFriendJSON);
			} else {
				m_friendArray.put(currentFriendJSON);
			}
		}
		// 次のフレンドリスト取得待ちでなければフレンド取得が終わったフラグを立てる
		if(bHasMoreFriends == false)
		{
			m_initFriends = true;

			mobageFriends2GemsFriends(); // Gems形式の Friends データを生成
		}
	}
	
	/**
	 * Later pages append to the arrays left by setFriends. Called first, this appends to whatever
	 * arrays exist, such as the empty ones from getInstance or uninitialize.
	 */
	public void addFriends(ArrayList<User> friends, boolean bHasMoreFriends)
	{
		Log.d(TAG,"setFriends() "+friends.size());

		for(int idx=0,max=friends.size();idx<max;idx++)
		{
			User currentFriend = friends.get(idx);
			JSONObject currentFriendJSON = MobageData.mobageUser2GemsUser(currentFriend);
			if (currentFriend.isHasApp()) {
				m_appFriendArray.put(currentFriendJSON);
			} else {
				m_friendArray.put(currentFriendJSON);
			}
		}
		// 次のフレンドリスト取得待ちでなければフレンド取得が終わったフラグを立てる
		if(bHasMoreFriends == false)
		{
			m_initFriends = true;

			mobageFriends2GemsFriends(); // Gems形式の Friends データを生成
		}
	}

	private void mobageFriends2GemsFriends(){
		m_friends = new JSONObject();
		try {
			// The current arrays go in under friends_info and app_friends_info.
			m_friends.put("friends_info", m_friendArray);
			m_friends.put("app_friends_info", m_appFriendArray);
			Log.d(TAG,"mobage whole friends.\n" + m_friends.toString()); // for debug
		} catch(JSONException e) {
			Log.e(TAG,"mobageFriends2GemsFriends() has occurred error. " + e.getMessage());
		}
	}

	/**
	 * Returns null for a null User; otherwise it maps the id, nickname and thumbnail URL.
	 */
	public static JSONObject mobageUser2GemsUser(User mobageUser) {
		JSONObject result = null;
		if (mobageUser != null) {
			result = mobageUser2GemsUser(mobageUser.getId(), mobageUser.getNickname(), mobageUser.getThumbnailUrl());
		}
		return result;
	}

	public static JSONObject mobageUser2GemsUser(String in_user_id, String in_nickname, String in_profile_image_url) {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("user_id", in_user_id);
			result.put("nickname", in_nickname);
			result.put("profile_image_url", in_profile_image_url);
		} catch(JSONException e) {
			// The fallback formats the values into JSON text and parses it; a value containing a
			// double quote yields text that fails to parse, which gives null.
			try {
				String jsonPrototype = "{\"user_id\":\"%s\",\"nickname\":\"%s\",\"profile_image_url\":\"%s\"}";
				result = new JSONObject(String.format(jsonPrototype,in_user_id,in_nickname,in_profile_image_url));
			} catch (JSONException e2) {
				Log.e(TAG,"mobageFriends2GemsFriends() has occurred error. " + e2.getMessage());
				result = null;
			}
		}
		return result;
	}

	/**
	 * Uses the private preferences file named after the package. Both token keys are removed, with
	 * a synchronous commit, only when access_token is present. Requires GemsManager to have a
	 * current activity.
	 */
	public void clearCachedToken() {
		GemsManager gemsMgr = GemsManager.getInstance();
		Context context = gemsMgr.getCurrentActivity().getApplicationContext();

		SharedPreferences pref =
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String accessToken = pref.getString("access_token", null);
		if (accessToken != null) {
			pref.edit().remove("encrypt_token").remove("access_token").commit();
		}
	}
}
