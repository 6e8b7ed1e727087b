/*
 * Handles the game's Mobage requests (purchases, friends, token, balance, notifications, text
 * data, SDK screens). Each request passes a callback to the SDK or MobageAPIManager. Results are
 * saved in MobageData, or sent to native code by posting a Runnable through Gems.runOnGLThread.
 * init stores m_gems and m_activity and starts the first friends refresh, so any method that
 * reports to native code or refreshes the token needs init to have run first.
 */
package platforms.dena.mobage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mobage.android.Mobage;
import com.mobage.android.bank.Debit;
import com.mobage.android.social.User;
import com.mobage.android.social.common.People;
import com.mobage.android.social.common.RemoteNotification;
import com.mobage.android.social.common.Service;
import com.skeinglobe.vikingwars.main.BillingInfo;
import com.skeinglobe.vikingwars.main.Gems;

import java.util.ArrayList;

import jp.co.galterix.android.b.c;
import jp.co.galterix.android.d;

import org.json.JSONObject;

import platforms.dena.mobage.model.BankDebitAPI;
import platforms.dena.mobage.model.MobageAPIManager;
import platforms.dena.mobage.model.OAuthAPI;

/**
 * The Mobage side of the Gems activity: made by Platform.onCreate_, it does each platform call
 * through MobageAPIManager, MobageData and the Mobage SDK. Results for native code are handed on
 * on the GL thread.
 */
public class GemsMobage
{
	private static final String TAG = "GemsMobage";
	/**
	 * Number of friends asked for per page.
	 */
	private static final int FRIENDS_PAGE_SIZE = 50;
	private static final User.Field[] FRIEND_FIELDS = {
		User.Field.ID,
		User.Field.NICKNAME,
		User.Field.THUMBNAIL_URL,
		User.Field.HAS_APP
	};

	private Gems m_gems = null;
	private Activity m_activity = null;
	private c m_adTracker = null;

	public static native void mobageLogoutResult(int _iResult);

	public static native void mobageTextDataResult(String _strEntries);

	/** Keeps the session id where GemsJNI and MobageData.clearCachedToken find it. */
	static void storeSessionId(Context _kContext, String _strSessionId)
	{
		// The token goes into memory first, so it can be read at once; commit() then writes it to
		// the package-named preferences file before returning.
		MobageData.getInstance().setAccessToken(_strSessionId);
		_kContext.getSharedPreferences(_kContext.getPackageName(), Context.MODE_PRIVATE)
			.edit().putString("access_token", _strSessionId).commit();
	}

	public void init(Gems _gems, Activity _activity)
	{
		Log.d(TAG, "init()");
		m_gems = _gems;
		m_activity = _activity;

		// Gives MobageAPIManager the activity, not only the application context.
		MobageAPIManager.getInstance(_activity.getApplicationContext()).SetContext(_activity);

		m_adTracker = new c(new d(_activity));
		m_adTracker.a();

		// Begins loading friends as soon as the screen is set up, so the friends JSON can be ready
		// before the game asks for it.
		refreshFriends();
	}

	public void buyMobageShopItem(Context _kContext, BillingInfo _kBillingInfo)
	{
		final String strGid = String.valueOf(_kBillingInfo.getGid());
		// For a gift the receiver's UID replaces the param; for example gid 7 sent to UID 1001 is
		// requested as ("7", "1001").
		String strParam = _kBillingInfo.isGift() ? String.valueOf(_kBillingInfo.getReceiverUID()) : _kBillingInfo.getParam();
		Log.d(TAG, "buyMobageShopItem() " + strGid + ", " + strParam);

		MobageAPIManager.getInstance(_kContext).purchaseItemRESTAPI(strGid, strParam, new BankDebitAPI.IPurchaseItemResponseHandler() {
			@Override
			public void onSuccess(final String response, final String transactionId) {
				m_gems.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// Passes the transaction id, the gid and the server response to native
						// code on the GL thread.
						GemsJNI.finalizePayment(transactionId, strGid, response);
					}
				});
			}

			@Override
			public void onFailure(Throwable error, String responseString) {
				paymentFailed(responseString);
			}

			@Override
			public void onError(com.mobage.android.Error error) {
				// A null error still reports a failure, with a null message.
				paymentFailed(error == null ? null : error.getDescription());
			}

			@Override
			public void onCancel() {
				paymentFailed("canceled");
			}
		});
	}

	private void paymentFailed(final String _strMessage)
	{
		Log.e(TAG, "payment failed: " + _strMessage);
		m_gems.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// A failed payment has no transaction id, so native code gets an empty one.
				GemsJNI.finalizePaymentFailed("", _strMessage);
			}
		});
	}

	/** Reads the friends in pages: the first page starts the list anew, later pages add to it. */
	public void refreshFriends()
	{
		requestFriends(0);
	}

	private void requestFriends(final int _iStart)
	{
		People.getFriends(FRIEND_FIELDS, _iStart, FRIENDS_PAGE_SIZE, new People.OnGetUsersComplete() {
			@Override
			public void onSuccess(ArrayList<User> users, int total) {
				// Example with total 120: start 0 with 50 users gives 50 < 120, so there is more;
				// start 50 with 50 users gives 100 < 120; start 100 with 20 users gives 120, which
				// is not less, so the chain stops. An empty page also stops it, even while total
				// is larger.
				boolean bHasMore = !users.isEmpty() && _iStart + users.size() < total;
				if (_iStart == 0) {
					MobageData.getInstance().setFriends(users, bHasMore);
				} else {
					MobageData.getInstance().addFriends(users, bHasMore);
				}
				if (bHasMore) {
					// The next page is requested only from inside this callback, so pages load one
					// after another and are appended in order.
					requestFriends(_iStart + users.size());
				}
			}

			@Override
			public void onError(com.mobage.android.Error error) {
				// On an error the chain stops, and the pages read so far are kept.
				Log.e(TAG, "refreshFriends() error: " + error.getDescription());
			}
		});
	}

	/** the friends JSON, "" until it has arrived */
	public String getFriends()
	{
		JSONObject friends = MobageData.getInstance().getFriends();
		return friends == null ? "" : friends.toString();
	}

	public void refreshMobageAccessToken()
	{
		MobageAPIManager.getInstance(m_activity).tryOAuthLogin(new OAuthAPI.ISessionResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String sessionID) {
				// Only a success replaces the stored session id; failures are logged and the old
				// id stays.
				storeSessionId(m_activity, sessionID);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String errorResponse) {
				Log.e(TAG, "refreshMobageAccessToken() failed " + statusCode + ", " + errorResponse);
			}

			@Override
			public void onError(int statusCode, com.mobage.android.Error error) {
				Log.e(TAG, "refreshMobageAccessToken() error " + statusCode);
			}
		});
	}

	public void mobageGetBalance()
	{
		Debit.getBalance(new Debit.OnGetBalanceComplete() {
			@Override
			public void onSuccess(int balance) {
				MobageData.getInstance().setMobageBalance(balance);
			}

			@Override
			public void onError(com.mobage.android.Error error) {
				Log.e(TAG, "mobageGetBalance() error: " + error.getDescription());
			}
		});
	}

	public void registerNotification(final boolean _bEnable)
	{
		RemoteNotification.setRemoteNotificationsEnabled(_bEnable, new RemoteNotification.OnSetRemoteNotificationsEnabledComplete() {
			@Override
			public void onSuccess() {
				// The setting is saved only after the SDK confirms it, so a failed change leaves
				// the saved value as it was.
				MobageData.getInstance().setMobageNotificationSetting(_bEnable);
			}

			@Override
			public void onError(com.mobage.android.Error error) {
				Log.e(TAG, "registerNotification() error: " + error.getDescription());
			}
		});
	}

	public void logout()
	{
		Mobage.logout();
	}

	public void unregister()
	{
		// The cached token and data are cleared before the SDK logout.
		MobageData.getInstance().clearCachedToken();
		MobageData.getInstance().uninitialize();
		logout();
	}

	public void sendInviteMessage(String _strFriendId, String _strMessage)
	{
		Service.sendInvitation(_strFriendId, _strMessage);
	}

	public void sendMessage(String _strFriendId, String _strMessage)
	{
		Service.sendMessage(_strFriendId, _strMessage);
	}

	public void showBankUI() { Service.openBank(); }
	public void showCommunityUI() { Service.openCommunity(); }
	public void showShopLegalUI() { Service.openShopLegal(); }
	public void showOpenFriend() { Service.openFriendPicker(); }
	public void showLogoutDialog() { Service.showLogoutDialog(); }
	public void showSupportUI() { Service.openSupport(); }
	public void showStrategyPage() { Service.openStrategy(); }
	public void showSuggestionPage() { Service.openSuggestion(); }

	public void showSNSInvite(String _strTitle, String _strMessage, String _strURL)
	{
		Service.openSNSInvite(_strTitle, _strMessage, _strURL);
	}

	public void showUpgradeMemberPage()
	{
		Service.openUpgradeMember(new Service.OnDialogComplete() {
			@Override
			public void onDismiss() {
				// Closing the page is reported to native code on the GL thread.
				m_gems.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						GemsJNI.onDismissUpgradeMemberPage();
					}
				});
			}
		});
	}

	public void requestTextData(String _strIDs)
	{
		Service.getTextData(_strIDs, new Service.OnGetTextDataComplete() {
			@Override
			public void onSuccess(final JSONObject entries) {
				m_gems.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The text entries reach native code as one JSON string; on error native
						// code gets no reply.
						mobageTextDataResult(entries.toString());
					}
				});
			}

			@Override
			public void onError(com.mobage.android.Error error) {
				Log.e(TAG, "requestTextData() error: " + error.getDescription());
			}
		});
	}

	public void adCustomEvent(String _strEvent)
	{
		// Uses the object made in init, so init must have run before this is called.
		m_adTracker.a(_strEvent);
	}
}
