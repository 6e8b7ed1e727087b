/*
 * Connects the game's shared platform layer to the Mobage SDK through one lazily created singleton
 * that registers itself with GemsManager. Activity lifecycle calls are forwarded to the base class
 * and then to Mobage. For the Gems activity only, a GemsMobage helper and a Mobage platform
 * listener are also created, swapped on restart and dropped on destroy. Game requests arrive as
 * JNI messages or numbered custom actions and are passed to GemsMobage, and each is skipped while
 * that helper is null. The shared m_bGemsRestartFlag is set on a completed login or an invalid
 * token, and needGemsRestart reads it once.
 */
package platforms.dena.mobage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.mobage.android.Mobage;
import com.mobage.android.social.common.RemoteNotification;
import com.mobage.android.social.common.RemoteNotificationPayload;
import com.skeinglobe.vikingwars.main.BillingInfo;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.main.GemsManager;
import com.skeinglobe.vikingwars.main.PlatformInterface;
import com.skeinglobe.vikingwars.utils.GemsConfig;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;

import platforms.ActivitySplashEntry;
import platforms.kamcord.KamcordInterface;

public class Platform extends PlatformInterface  
{
	private static final String TAG = "PlatformDena";
	/**
	 * Created on the first getInstance call and then reused, so every field below is shared state
	 * for the whole process.
	 */
	private static Platform ms_data = null;

	private static boolean m_bUseTStore = false;
	private static String  m_strGameId = null;
	
	private boolean m_bInBillingProgress = false;

	/**
	 * Overwritten only when billing is actually passed on to GemsMobage.
	 */
	private BillingInfo m_kLastBillingInfo = null;
	private boolean m_bIsGift = false;
	private int m_iReceiverUID = 0;
	private GemsMobage m_GemsMobage = null;
	
	/**
	 * Set by the listener's login completion and by JNI message 9; cleared only by
	 * needGemsRestart.
	 */
	private boolean m_bGemsRestartFlag = false;
	
	private Activity mCurrentActivity = null;
	
	/**
	 * Kept so removeMobageListener can unregister the exact object that was added.
	 */
	private Mobage.PlatformListener mPlatformListener = null;
	
	/**
	 * Because the instance is a singleton, this stays true after the first onCreateGemsActivity
	 * for the rest of the process.
	 */
	private boolean started = false;
	
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private boolean m_bGotoLogoutScene = false;
	
	/**
	 * The first call also hands the new instance to GemsManager as its platform interface, so
	 * later calls return the already registered object.
	 */
	public static Platform getInstance()
	{
		if( ms_data == null )
		{
			Log.d(TAG, "Platform.getInstance()" );
			ms_data = new Platform();
			GemsManager.getInstance().setPlatformInterface(ms_data);
		}
		return ms_data;
	}
	
	public static void setUseTStore(boolean _bUseTStore)
	{
		m_bUseTStore = _bUseTStore;
	}
	
	public static void setGameId(String _strId)
	{
		m_strGameId = _strId;
	}
	
	public GemsMobage getGemsMobage()
	{
		return m_GemsMobage;
	}	

	/**
	 * When GemsMobage is null the request is dropped and m_kLastBillingInfo keeps its previous
	 * value.
	 */
	public void billing(Context _kContext, BillingInfo _kBillingInfo){
		if(m_GemsMobage!=null){
			m_kLastBillingInfo = _kBillingInfo;
			m_GemsMobage.buyMobageShopItem(_kContext,m_kLastBillingInfo);
		}
	}
	
	@Override
	public void onGameExit(Boolean isLogout, OnGameExitCallback onGameExitCallback) {
		Log.d(TAG, "Platform.onGameExit(" + isLogout + ")" );
		super.onGameExit(isLogout, onGameExitCallback);
	}
 
	
	public void onLogout(){
		if(m_GemsMobage != null){
			m_GemsMobage.logout();
		}
	}
	
	
	/**
	 * The URL is the master base URL, then the configured update path, then the fixed text and the
	 * package name. Unlike openReviewUri, no ActivityNotFoundException is caught here, so it
	 * reaches the caller.
	 */
	public void openUpdateUri(Activity _kActivity, String _strPackageName){
		String strUpdateUrl = GemsConfig.getBaseUrlMaster() + GemsConfig.getString("url.update") + "aot&package_name=" + _strPackageName;
		Log.d(TAG, "openUpdateUri " + strUpdateUrl );
		_kActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUpdateUrl)));
	}
	
	
	/**
	 * Read-and-clear: after the flag is set, the first call returns true and every later call
	 * returns false until it is set again.
	 */
	public boolean needGemsRestart()
	{
		boolean bFlag = false;
		
		if( m_bGemsRestartFlag ){
			m_bGemsRestartFlag = false;
			bFlag = true;
		}
		
		return bFlag;
	}

	public void openReviewUri(Activity _kActivity, String _strPackageName){
		try 
		{
			_kActivity.startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://play.google.com/store/apps/details?id=" + _strPackageName)));
		} 
		catch (ActivityNotFoundException anfe) {}
	}
	
	/**
	 * The text is URL-decoded as UTF-8 before the nickname is substituted. For example,
	 * "Hi%20{name}" with nickname Ann becomes "Hi Ann". If decoding throws, nothing is sent.
	 */
	public void sendPlatformMessage(String _strPlatformTargetID, String _strMessage)
	{
		String my_nickname = MobageData.getInstance().getNickname();
    	String original_message = _strMessage;
    	try {
			original_message = URLDecoder.decode(original_message,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
    	String message = original_message.replace("{name}", my_nickname);
		if (m_GemsMobage != null) {
			m_GemsMobage.sendMessage(_strPlatformTargetID, message);
		}
	}
    
	
	/**
	 * Cases 3, 4 and 7 expect obj to be a Pair whose first and second are Strings. Any code not
	 * listed here goes to the base class.
	 */
	public void handleJniMessage(Message _kMsg)
	{
		switch (_kMsg.what) 
		{
		case 1:
			if(m_GemsMobage != null){
				m_GemsMobage.logout();
			}
			break;
		case 2:
			if(m_GemsMobage != null){
				m_GemsMobage.unregister();
			}
			break;
		case 3:
			if (m_GemsMobage != null) {
				m_GemsMobage.sendInviteMessage((String) ((Pair) _kMsg.obj).first, (String) ((Pair) _kMsg.obj).second);
			}
			break;
		case 4:
		case 7:
			if(m_GemsMobage != null){
				m_GemsMobage.sendMessage((String)((Pair) _kMsg.obj).first,(String)((Pair) _kMsg.obj).second);
			} 
			break;
		case 5:
			if(m_GemsMobage != null){
				m_GemsMobage.refreshFriends();
			}
			break;
		case 9:
		{
			Log.d(TAG, "Platform::handleJniMessage() JNI_KAKAO_INVALID_ACCESS_TOKEN ");
			if( getGemsMobage() != null )
			{
				// Setting the flag before logout lets the next needGemsRestart call return true
				// once the logout has run.
				m_bGemsRestartFlag = true;
				getGemsMobage().logout();
			}
			break;
		}
		case 33:
			if(m_GemsMobage != null){
				m_GemsMobage.showSupportUI();
			} 
			break;
		default:
			super.handleJniMessage(_kMsg);
			break;
		}
	}

	/**
	 * Restarts from the splash entry activity.
	 */
	public void moveToLoginActivity(){
		Log.d(TAG, "Platform.moveToLoginActivity()" );
		
		// Uses GemsManager's current activity, not mCurrentActivity. When it is null, no activity
		// is started.
		Activity kCurrentActivity = GemsManager.getInstance().getCurrentActivity();
		if( kCurrentActivity != null )
		{
			kCurrentActivity.startActivity( new Intent(kCurrentActivity.getApplicationContext(), ActivitySplashEntry.class) );
		}
	}
	
	
	//Google Encoded RSA Key
	public String getGoogleEncodedRsaPublicKey(){
		
		String key3x = "5164757362486e62576457466c5a384c4a3770374574364752573359305874773377506a772f635656706b4b3134536e374b6f5a4d6f45512f4f5a57435351465045384f66772f316c502b68446c35";
		String key4x = "50725930776270684873334b4e5461506f6f4854564c6f5343394f476457594f4e34336562434232554d4b4738565067746e62634137734f4f2b753370614c6130325468765056624c5361562f5176";
		String key2x = "58704e7a393135624a2f4349426f647463426d325278644d2f537a516e75702f392b6b627a2f7941526f534761434d464661366f5841383150623470464f4c6a5035774c36316c324c4d786e4c3135";
		String key1x = "4d494942496a414e42676b71686b6947397730424151454641414f43415138414d49494243674b43415145413078323943656f386c6e773258576c506164387654724b432b2b6453706b7a45413556";
		String key5x = "6837427a6a59693761596a39426330414434674e4f524e55775467427675786f3573434a74455a34576439666a756e564e455a6c42556a58463373574e7a4936696247624451494441514142";
		
		// BigInteger.toByteArray gives the minimal two's-complement bytes, and new String decodes
		// them with the platform default charset.
		byte[] sKeyBytes = new BigInteger(key3x, 16).toByteArray();
		String key3 = new String(sKeyBytes);
		
		sKeyBytes = new BigInteger(key4x, 16).toByteArray();
		String key4 = new String(sKeyBytes);
		
		sKeyBytes = new BigInteger(key2x, 16).toByteArray();
		String key2 = new String(sKeyBytes);
		
		sKeyBytes = new BigInteger(key1x, 16).toByteArray();
		String key1 = new String(sKeyBytes);
		
		sKeyBytes = new BigInteger(key5x, 16).toByteArray();
		String key5 = new String(sKeyBytes);
		
		// Joined in numeric order 1 to 5, which differs from the order in which the parts are
		// declared above.
		String key = key1 + key2 + key3 + key4 + key5;
		return key;
		
	}
	public String getGCMSenderId(){
		return GCM_SENDER_ID;
	}
	
	@Override
	public void openOfficialPage(Activity _kActivity) {
		String urlOfficialPage = GemsConfig.getProperty("url.officialPage");
		// A value without an http or https scheme is treated as relative. For example,
		// "notice/index" becomes the master base URL followed by "notice/index".
		if( false == urlOfficialPage.startsWith("http://") &&
			false == urlOfficialPage.startsWith("https://") )
		{
			urlOfficialPage = GemsConfig.getBaseUrlMaster() + urlOfficialPage;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOfficialPage));
		_kActivity.startActivity(intent);
	}
	
	public void onCreate_(Activity _activity, Bundle savedInstance) {
		
		Log.d(TAG, "Platform.onCreate_() " + _activity.toString() );
		super.onCreate_(_activity, savedInstance);
		
        // Mobage gets onCreate for every activity, but only the Gems activity builds GemsMobage,
        // and only when none exists yet.
        Mobage.onCreate(_activity);
        
        if(_activity == Gems.getInstance()){
        	if(m_GemsMobage == null){
        		m_GemsMobage = new GemsMobage();
        		m_GemsMobage.init(Gems.getInstance(), _activity);	//onCreate
        	}
        	
        	// Runs on every onCreate_ of the Gems activity, so the stored listener reference is
        	// replaced each time.
        	setupMobageListener(_activity);
        }
	}
	
	public void onDestroy_(Activity _activity) {
		
		Log.d(TAG, "Platform.onDestroy_() " + _activity.toString() );
		
		super.onDestroy_(_activity);
		Mobage.onDestroy(_activity);

		// The GemsMobage and the Mobage listener are dropped only when the Gems activity is
		// destroyed. Every forwarding call then turns into a no-op until onCreate_ builds it again.
		if(_activity == Gems.getInstance()){
			if(m_GemsMobage != null) {
				m_GemsMobage = null;
			}
			removeMobageListener(_activity);
		}
	}
	
	/**
	 * onStart_, onStop_, onResume_ and onPause_ all share one order: the base class runs first,
	 * then the matching Mobage call.
	 */
	public void onStart_(Activity _activity) {
		
		Log.d(TAG, "Platform.onStart_() " + _activity.toString() );
		
		super.onStart_(_activity);
		Mobage.onStart(_activity);
	}	
	
	public void onStop_(Activity _activity) {
		
		Log.d(TAG, "Platform.onStop_() " + _activity.toString() );
		
		super.onStop_(_activity);
		Mobage.onStop(_activity);
	}
	
	public void onResume_(Activity _activity) {
		
		Log.d(TAG, "Platform.onResume_() " + _activity.toString() );
		
		super.onResume_(_activity);
        Mobage.onResume(_activity);
	}
	
	public void onPause_(Activity _activity) {
		
		Log.d(TAG, "Platform.onPause_() " + _activity.toString() );
		
		super.onPause_(_activity);
        Mobage.onPause(_activity);
	}
	
	public void onRestart_(Activity _activity) {
		
		Log.d(TAG, "Platform.onRestart_() " + _activity.toString() );
		
		super.onRestart_(_activity);
        Mobage.onRestart(_activity);
        
        // Each restart removes the previous listener, then makes a new one and adds it.
        if(_activity == Gems.getInstance()){
        	removeMobageListener(_activity);
        	setupMobageListener(_activity);
        }
	}
	
	
	
	/**
	 * Only a completed login acts beyond logging. The splash, error and cancel callbacks just log,
	 * and a login-required event opens the Mobage login dialog.
	 */
	public void setupMobageListener(Activity _activity){
		
		// registers the Mobage platform listener
          mPlatformListener = new Mobage.PlatformListener(){

            @Override
            public void onLoginRequired() {
                Log.i(TAG,"Login required. [on Gems Activity]");
                Mobage.showLoginDialog();
            }

            @Override
            public void onLoginComplete(String userId) {
              Log.i(TAG,"Login completed[on Gems Activity]:"+userId);
              // The logout result is posted to the GL thread, while the Gems teardown and the
              // restart run on the calling thread right away.
              Gems.getInstance().runOnGLThread(new Runnable()
              {
                  @Override
                  public void run()
                  {
                      GemsMobage.mobageLogoutResult(0);
                  }
              });
              GemsManager.getInstance().onGemsDestroy();
                
                // Set before moveToLoginActivity so the flow started from the splash entry can see
                // needGemsRestart return true.
                m_bGemsRestartFlag = true;
                
                moveToLoginActivity();
            }

            @Override
            public void onSplashComplete() {
               Log.i(TAG,"Splash Completed[on Gems Activity].");
            }

            @Override
            public void onLoginError(com.mobage.android.Error error) {
               Log.e(TAG,"Login failed[on Gems Activity]. " + error.getDescription());
            }

            @Override
            public void onLoginCancel() {
             Log.d(TAG,"Login canceled[on Gems Activity].");
            }  
          };
          
          Log.i(TAG,"addPlatformListener");
         Mobage.addPlatformListener(_activity, mPlatformListener);
	}

	
	
	public void removeMobageListener(Activity _activity){
		// unregisters the Mobage platform listener
		if(mPlatformListener != null){
			Log.i(TAG,"removePlatformListener");
         Mobage.removePlatformListener(_activity, mPlatformListener);
         mPlatformListener = null;
		}
	}
	
	@Override
	public void onResumeGemsActivity(Context _kContext) {
		
		Log.d(TAG, "Platform.onResumeGemsActivity()" );

		super.onResumeGemsActivity(_kContext);

		// Always points at the Gems singleton, while onCreateActivityInit and onOpenNoticeActivity
		// take whatever GemsManager reports as current.
		mCurrentActivity = Gems.getInstance();
	}	


	@Override
	public void onCreateActivityInit(Context _kContext) {
		super.onCreateActivityInit(_kContext);

		Log.d(TAG, "Platform.onCreateActivityInit()" );
		
		mCurrentActivity = GemsManager.getInstance().getCurrentActivity();
	}
	

	@Override
	public void onOpenNoticeActivity(Context _kContext) {

		super.onOpenNoticeActivity(_kContext);

		// Same as onCreateActivityInit
		mCurrentActivity = GemsManager.getInstance().getCurrentActivity();
	}
	
	@Override
	public void onCreateGemsActivity(Bundle savedInstanceState) {
		super.onCreateGemsActivity(savedInstanceState);
		
		// Installed again on every call. Each received push is logged and then shown as a status
		// bar notification.
		RemoteNotification.setListener(new RemoteNotification.RemoteNotificationListener() {
			@Override
			public void handleReceive(Context context, Intent intent) {
				RemoteNotificationPayload payload = RemoteNotification.extractPayloadFromIntent(intent);
				Log.i("---------------","#### " + payload.getMessage());
				RemoteNotification.displayStatusBarNotification(context, intent);
			}
		});
		
		if (started == false) {
			// Only the intent that launched the first activity is inspected here. Later intents
			// arrive through onNewIntent.
			handleIntent(GemsManager.getInstance().getCurrentActivity().getIntent());
			started = true;
			
			// If the enabled state cannot be read, notifications default to on, both in GemsMobage
			// and in MobageData. On success, only MobageData is updated.
			RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.OnGetRemoteNotificationsEnabledComplete() {
				
				@Override
				public void onError(com.mobage.android.Error error) {
					Log.e(TAG, "OnGetRemoteNotificationsEnabledComplete error. reason: " + error.getDescription() );
					
					//set Gems setting ON
					m_GemsMobage.registerNotification(true);	
					MobageData.getInstance().setMobageNotificationSetting(true);
				}
				@Override
				public void onSuccess(boolean isEnabled) {
					// set Gems Status
					MobageData.getInstance().setMobageNotificationSetting(isEnabled);	
				}
			});
		}

		// Runs on every onCreateGemsActivity, not only on the first one.
		KamcordInterface.initKamcord();
	}
	
	@Override
	public void onDestroyGemsActivity() {
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		handleIntent(intent);
	}
	
	/**
	 * Only logs the message and extras strings. A null intent or missing extras leave no other
	 * effect.
	 */
	private void handleIntent(Intent intent) {

		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				Log.i(TAG, "Intent extras is empty");
			} else {
				String message = extras.getString("message");
				String extrasJsonString = extras.getString("extras");
				Log.i(TAG, "message " + message);
				Log.i(TAG, "extrasJsonString " + extrasJsonString);
			}
		}
	}
	
	
	@Override
	public String getEventLinkQueryString(){
		
		// For example, a user id of 123 gives "?SN=123".
		return "?" + "SN" + "=" + MobageData.getInstance().getUserId();
	}
	
	@Override
	public void invokeCustomAction(int action,Object _obj){
		
		if(action == 400){
			if(m_GemsMobage != null){
				m_GemsMobage.mobageGetBalance();
			}
		}
		else if(action == 401){
			if(m_GemsMobage != null){
				m_GemsMobage.showBankUI();
			}
		}
		else if(action == 402){
			if(m_GemsMobage != null){
				m_GemsMobage.showCommunityUI();
			}
		}
		else if(action == 403){
			if(m_GemsMobage != null){
				m_GemsMobage.showShopLegalUI();
			}
		}
		else if(action == 404){
			if(m_GemsMobage != null){
				m_GemsMobage.showOpenFriend();
			}
		}
		else if(action == 405){
			if(m_GemsMobage != null){
				m_GemsMobage.showLogoutDialog();
			}
		}
		else if(action == 415){
			if(m_GemsMobage != null){
				m_GemsMobage.refreshMobageAccessToken();	
			}
		}
		else if(action == 600){
			if(m_GemsMobage != null){
				m_GemsMobage.registerNotification(true);	
			}
		}
		else if(action == 601){
			if(m_GemsMobage != null){
				m_GemsMobage.registerNotification(false);	
			}
		}
		else if(action == 610){
			if(m_GemsMobage != null){
				// For 610 and 620, _obj must be a String, or the cast throws ClassCastException.
				m_GemsMobage.requestTextData((String)_obj);
			}
		}
		else if(action == 611){
			if(m_GemsMobage != null){
				// _obj must be a String array with at least three elements, passed in order as the
				// three invite arguments.
				String[] aParam = (String[])_obj;
				m_GemsMobage.showSNSInvite(aParam[0], aParam[1], aParam[2]);
			}
		}
		else if(action == 612){
			if(m_GemsMobage != null){
				m_GemsMobage.showStrategyPage();
			}
		}
		else if(action == 613){
			if(m_GemsMobage != null){
				m_GemsMobage.showSuggestionPage();
			}
		}
		else if(action == 614){
			if(m_GemsMobage != null){
				m_GemsMobage.showUpgradeMemberPage();
			}
		}
		else if(action == 620){
			if(m_GemsMobage != null){
				m_GemsMobage.adCustomEvent((String)_obj);
			}
		}
	}	
	
	@Override
	public void refreshFriends(){
		if(m_GemsMobage != null){
			m_GemsMobage.refreshFriends();	
		}
	}

	@Override
	public boolean moveToOAuthLoginAcitity(Activity activity) {
		Log.i(TAG, "--------------moveToOAuthLoginAcitity() Called");
		
		if(activity == null)
			return false;
		
		Intent intent = new Intent(activity, MobageLoginActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		return true;
	}

	
	
	/**
	 * Declared native, so the implementations are bound through JNI by class and method name.
	 */
	private native void setLastReceipt(String _strTid, String _strReceipt);
	private native void setUnfinishedTid(String _strTid);
}
