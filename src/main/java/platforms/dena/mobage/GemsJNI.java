/*
 * Exposes static entry points that either read Mobage session data straight from the MobageData
 * singleton or queue a request for the handler returned by Gems.getInstance().getJniHandler().
 * Every non-native void method, and getMobaCoin, builds an android.os.Message and posts it with
 * sendMessage, so the work runs later on that handler's looper and not inside the call. Two
 * message shapes are used: a bare code in what (501, 503, 510, 512–515), or what 300 with a Pair
 * whose first value picks the action and whose second carries its argument or null. The three
 * native methods have no Java body.
 */
package platforms.dena.mobage;

import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.skeinglobe.vikingwars.main.BillingInfo;
import com.skeinglobe.vikingwars.main.Gems;

import java.util.HashMap;
import java.util.Map;

public class GemsJNI {
	/**
	 * Log tag taken from the canonical class name; isRegisteredNotification logs under "GCM"
	 * instead.
	 */
	private static final String TAG = GemsJNI.class.getCanonicalName();

	/**
	 * Returns whatever token MobageData holds at call time, which is null until setAccessToken has
	 * run.
	 */
	public static String getAccessToken() {
		Log.d(TAG,"GemsJNI::getAccessToken()");

		return MobageData.getInstance().getAccessToken();
	}

	/**
	 * The external id is the user id stored by either MobageData.setLocalUser overload; it is null
	 * before one of them has run.
	 */
	public static String getExternalId() {
		Log.d(TAG,"GemsJNI::getExternalId()");
		return MobageData.getInstance().getUserId();
	}

	public static String getProfileImageUrl() {
		Log.d(TAG,"GemsJNI::getProfileImageUrl()");
		return MobageData.getInstance().getProfileImageUrl();
	}
	
	/**
	 * Posts a bare 510 message with no payload; nothing here clears the token cached in
	 * MobageData.
	 */
	public static void invalidAccessToken() {
		Log.d(TAG,"GemsJNI::invalidAccessToken()");

		Message msg = new Message();
        msg.what = 510;
        Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	public static void refreshMobageAccessToken() {
		Log.d(TAG,"GemsJNI::refreshMobageAccessToken()");
		
		// Code 300 carries a Pair with the action code first (here 415) and its argument second,
		// null when the action needs none; all later 300-based methods use this same shape.
		Pair<Integer, Object> param = new Pair<Integer, Object>(415, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}
	
	public static void showLogoutDialog() {
		Log.d(TAG,"GemsJNI::showLogoutDialog()");
		
		Pair<Integer, Object> param = new Pair<Integer, Object>(405, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	public static void unregister() {
		Log.d(TAG,"GemsJNI::unregister()");

		Message msg = new Message();
        msg.what = 512;
        Gems.getInstance().getJniHandler().sendMessage(msg);
	}
	
	/**
	 * Only queues 513; the refreshed list is not returned here and is read later through
	 * mobageGetFriends.
	 */
	public static void mobageRefreshFriends() {
		Log.d(TAG,"GemsJNI::mobageRefreshFriends()");

        Message msg = new Message();
        msg.what = 513;
        Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	/**
	 * Reads synchronously from the GemsMobage held by Platform and returns an empty string rather
	 * than null when no instance exists yet.
	 */
	public static String mobageGetFriends() {
		Log.d(TAG,"GemsJNI::mobageGetFriends()");

        GemsMobage instGemsMobage = Platform.getInstance().getGemsMobage();
        if(instGemsMobage != null) {
        	return instGemsMobage.getFriends();
        }

        return "";
	}

	public static void mobageInvite(String _friendId, String _message) {
		Log.d(TAG,"GemsJNI::mobageInvite()");

		// Both arguments travel in a HashMap under the friendId and message keys; sendMessage
		// below uses the same keys with code 515.
		Map<String,String> params = new HashMap<String,String>();
		params.put("friendId", _friendId);
		params.put("message", _message);
		Message msg = new Message();
		msg.what = 514;
		msg.obj = params;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	public static void sendMessage(String _friendId, String _message) {
		Log.d(TAG,"GemsJNI::sendMessage()");

		Map<String,String> params = new HashMap<String,String>();
		params.put("friendId", _friendId);
		params.put("message", _message);
		Message msg = new Message();
		msg.what = 515;
		msg.obj = params;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}
	
    /**
     * The three billing entry points share what 501 and differ only in the BillingInfo
     * constructor: gid alone, gid plus a param string, or gid, 0 and the receiver uid.
     */
    public static void inAppBilling(int gid) {
		Log.d(TAG,"GemsJNI::inAppBilling() - gid: " + gid);

		Message msg = new Message();
        msg.what = 501;
        msg.obj = new BillingInfo(gid);
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void inAppBillingParam(int gid, String param) {
		Log.d(TAG,"GemsJNI::inAppBilling() - gid: " + gid + ", param: " + param);

		Message msg = new Message();
        msg.what = 501;
        msg.obj = new BillingInfo(gid, param);
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void inAppBillingGift(int gid, int receiverUid) {
		Log.d(TAG,"GemsJNI::inAppBilling() - gid: " + gid + ", friendUid: " + receiverUid);

		Message msg = new Message();
        msg.what = 501;
        msg.obj = new BillingInfo(gid, 0, receiverUid);
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void inAppIndetermination() {
		Log.d(TAG,"GemsJNI::inAppIndetermination()");
        Message msg = new Message();
        msg.what = 503;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    /**
     * Native method with no Java body; it must be bound in a loaded native library before it is
     * called, or the call throws UnsatisfiedLinkError.
     */
    public static native void finalizePayment(String orderId, String pid, String paymentData);

    public static native void finalizePaymentFailed(String orderId, String errorMessage);

    /**
     * Queues a 300/400 request, then immediately returns the balance already cached in MobageData.
     * Because sendMessage only enqueues, this call sees the value from an earlier
     * setMobageBalance, and 0 if that was never called.
     */
    public static int getMobaCoin() {
    	Pair<Integer, Object> param = new Pair<Integer, Object>(400, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
		
		return MobageData.getInstance().getMobageBalance();
    }

    public static void onOpenMobaCoinCharger() {
		Log.d(TAG,"GemsJNI::onOpenMobaCoinCharger()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(401, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void onOpenMobageLink() {
		Log.d(TAG,"GemsJNI::onOpenMobageLink()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(402, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void onOpenMobageFriendPicker() {
		Log.d(TAG,"GemsJNI::onOpenMobageFriendPicker()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(404, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
    public static void showShopLegalLink() {
		Log.d(TAG,"GemsJNI::showShopLegalLink()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(403, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void registerNotification() {
		Log.d(TAG,"GemsJNI::registerNotification()");
		
		Pair<Integer, Object> param = new Pair<Integer, Object>(600, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	public static void unRegisterNotification() {
		Log.d(TAG,"GemsJNI::unRegisterNotification()");
		
		Pair<Integer, Object> param = new Pair<Integer, Object>(601, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}
	
	/**
	 * Reads the cached flag. registerNotification and unRegisterNotification only queue requests,
	 * so the flag changes only when MobageData.setMobageNotificationSetting is called.
	 */
	public static boolean isRegisteredNotification() {
		Log.d("GCM",  "GemsJNI::isRegisteredNotification()");

		return MobageData.getInstance().getMobageNotificationSetting();
	}

    /**
     * The _strIDs string is passed unparsed as the Pair's second value.
     */
    public static void requestTextData(String _strIDs) {
		Log.d(TAG,"GemsJNI::requestTextData()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(610, _strIDs);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	public static int getMobageUserGrade() {
		Log.d(TAG, "GemsJNI::getMobageUserGrade()");

		return MobageData.getInstance().getGrade();
	}

	/**
	 * The three strings are packed into a String[] in title, message, URL order, and the receiver
	 * must read them by that index.
	 */
	public static void showMobageSNSInvite(String _strTitle, String _strMessage, String _strURL) {
		Log.d(TAG, "GemsJNI::showMobageSNSInvite()");

		String[] aParam = {_strTitle, _strMessage, _strURL};
		Pair<Integer, Object> param = new Pair<Integer, Object>(611, aParam);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	public static void onOpenMobageStrategyLink() {
		Log.d(TAG, "GemsJNI::onOpenMobageStrategyLink()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(612, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	public static void onOpenMobageSuggestionLink() {
		Log.d(TAG, "GemsJNI::onOpenMobageSuggestionLink()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(613, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	public static void onOpenMobageUpgradeMemberLink() {
		Log.d(TAG, "GemsJNI::onOpenMobageUpgradeMemberLink()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(614, null);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}

	/**
	 * Native method with no Java body, bound the same way as finalizePayment.
	 */
	public static native void onDismissUpgradeMemberPage();

	/**
	 * The event string goes through unchanged as the payload for action 620.
	 */
	public static void sendAdCustomEvent(String _strEvent) {
		Log.d(TAG, "GemsJNI::sendAdCustomEvent()");

		Pair<Integer, Object> param = new Pair<Integer, Object>(620, _strEvent);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = param;
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}
}
