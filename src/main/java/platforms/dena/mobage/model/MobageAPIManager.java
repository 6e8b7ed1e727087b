/*
 * Sets up the game's Mobage platform access. It loads path and argument strings from the Param
 * configuration, creates one AsyncHttpClient, and builds an OAuthAPI and a BankDebitAPI, which
 * read those values and that client back through the getters. Callers reach login through
 * tryOAuthLogin and purchases through purchaseItemRESTAPI, which forwards to BankDebitAPI on the
 * current activity's UI thread. getInstance keeps one shared instance, and SetContext pushes a new
 * context into both sub-APIs. showMessageToast and showError give BankDebitAPI its debug output.
 */
package platforms.dena.mobage.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.skeinglobe.vikingwars.main.GemsManager;
import com.skeinglobe.vikingwars.utils.GemsConfig;

import platforms.dena.mobage.provider.Param;

public class MobageAPIManager 
{
	private static final String TAG = MobageAPIManager.class.getSimpleName();
	
	/**
	 * Copied from Param during init so the sub-APIs can read them through the get_ methods below.
	 */
	private String	temporaryTokenPATH;
	private String	reqTokenPATH;
	private String	createTransactionPath;
	private String	commitTransactionPath;
	private String	createTransactionArg;
	private String	commitTransactionArg;
	
	public MobageAPIManager(Context context)
	{
		init(context);
	}
	
	/**
	 * Created lazily by getInstance with the context of its first call.
	 */
	private static MobageAPIManager instance = null;
	
	/**
	 * Order matters: Param.loadConfigMap must run before its fields are read, and every field must
	 * be set before the two sub-APIs are built, because their constructors copy the client and
	 * paths from this object. Calling init again creates a new client and new sub-API instances in
	 * place of the old ones.
	 */
	public void init(Context context)
	{
		this.context = context;
		client = new AsyncHttpClient();

        Param.loadConfigMap(context);
        
        // save paths and arguments locally
        temporaryTokenPATH 		= Param.getInstance().temporaryTokenPATH;
        reqTokenPATH	   		= Param.getInstance().reqTokenPATH;
        createTransactionPath 	= Param.getInstance().createTransactionPath;
        commitTransactionPath 	= Param.getInstance().commitTransactionPath;
        createTransactionArg  	= Param.getInstance().createTransactionArg;
        commitTransactionArg  	= Param.getInstance().commitTransactionArg;
        
        OAuthAPIinstance = new OAuthAPI(context, this);
        BankDebitAPIinstance = new BankDebitAPI(context, this);
	}
	
	public void SetContext(Context context)
	{
		this.context = context;
		
		// Both sub-APIs exist here because the constructor always runs init.
		OAuthAPIinstance.SetContext(context);
		BankDebitAPIinstance.SetContext(context);
	}	
	
	public static MobageAPIManager getInstance(Context context)
	{
		// Later calls ignore their context argument; SetContext is the way to replace it.
		if(instance == null)
		{
			instance = new MobageAPIManager(context);
		}

		return instance;
	}	
	
	// ----------------------------------------------------------------------------------------
	// Auth related  APIs
	// ----------------------------------------------------------------------------------------
	
	public void tryOAuthLogin(OAuthAPI.ISessionResponseHandler handler)
	{
		// Starts the OAuth session flow; the handler receives the final token or an OAuthAPI
		// status code.
		OAuthAPIinstance.createSession(handler);		
	}
	
	// ----------------------------------------------------------------------------------------
	// Purchase Item APIs
	// ----------------------------------------------------------------------------------------
	@Deprecated
	public void purchaseItemRESTAPI(final String purchaseItemId, final String purchaseItemParam) {
		
		// With no current activity, nothing is started and no toast or dialog appears.
		final Activity currentActivity = GemsManager.getInstance().getCurrentActivity();
		if( currentActivity != null )
		{
			showMessageToast("purchaseItemRESTAPI( "+purchaseItemId+" )");
			
			// Success and cancel only produce debug toasts; failure and error both show the same
			// non-cancelable alert.
			purchaseItemRESTAPI(purchaseItemId, purchaseItemParam, new BankDebitAPI.IPurchaseItemResponseHandler(){	
				@Override
				public void onSuccess(String response, String transactionId) {
					showMessageToast("purchaseIte has succeed. "+purchaseItemId+", Response: "+response);
				}
	
				@Override
				public void onCancel() {
					showMessageToast("purchaseIte has canceled. "+purchaseItemId);
				}
	
				@Override
				public void onFailure(Throwable error, String responseString) {
					if( currentActivity != null)
					{
						currentActivity.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		
								// Resource ids are looked up by name at runtime. getIdentifier
								// returns 0 when a name is missing, and getString then throws
								// Resources.NotFoundException, so "mobage_purchase_error" and
								// "button_okay" must exist in the app package.
								String messageString = currentActivity.getString(
										currentActivity.getResources().getIdentifier("mobage_purchase_error", "string", currentActivity.getPackageName()));
		                		
		                		new AlertDialog.Builder( currentActivity ).setCancelable(false)
		                		.setMessage(Html.fromHtml(messageString))
		                		.setPositiveButton( currentActivity.getString(currentActivity.getResources().getIdentifier("button_okay", "string", currentActivity.getPackageName())) , new DialogInterface.OnClickListener() {
		                			// The listener is empty; the alert dismisses itself when the
		                			// button is clicked.
		                			public void onClick(DialogInterface dialog, int id)
		                			{
		                			}
		                		})
		                		.create()
		                		.show();
		                	}
		                });
					}
				}
	
				@Override
				public void onError(com.mobage.android.Error error) {
					if( currentActivity != null)
					{
						currentActivity.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		
								// Same dialog as the failure path, shown for SDK or server errors.
								String messageString = currentActivity.getString(
										currentActivity.getResources().getIdentifier("mobage_purchase_error", "string", currentActivity.getPackageName()));
		                		
		                		new AlertDialog.Builder( currentActivity ).setCancelable(false)
		                		.setMessage(Html.fromHtml(messageString))
		                		.setPositiveButton( currentActivity.getString(currentActivity.getResources().getIdentifier("button_okay", "string", currentActivity.getPackageName())) , new DialogInterface.OnClickListener() {
		                			public void onClick(DialogInterface dialog, int id)
		                			{
		                			}
		                		})
		                		.create()
		                		.show();
		                	}
		                });
					}
				}
			});
		}
	}
	
	public void purchaseItemRESTAPI(final String purchaseItemId, final String purchaseItemParam, final BankDebitAPI.IPurchaseItemResponseHandler handler) {

		final Activity currentActivity = GemsManager.getInstance().getCurrentActivity();
		// The activity doubles as the context that BankDebitAPI casts back to Activity to run
		// continueTransaction on the UI thread. If no activity is current, the handler is never
		// called.
		if( currentActivity != null )
		{		
			currentActivity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	BankDebitAPIinstance.purchaseItemRESTAPI(currentActivity, purchaseItemId, purchaseItemParam, handler);
		        }
			});
		}
	}

	public void giftItemRESTAPI(String giftItemId, int _iReceiverUID) {
		
	}
	
	//---------------------------------------------------------------------------------------------------
	private OAuthAPI OAuthAPIinstance = null;
	/**
	 * Built in init and kept in step with this object's context through SetContext.
	 */
	private BankDebitAPI BankDebitAPIinstance = null;
	//---------------------------------------------------------------------------------------------------
	private AsyncHttpClient client;
	/**
	 * Used only for the debug toasts.
	 */
	private Context context; 
	//---------------------------------------------------------------------------------------------------
	public AsyncHttpClient get_client() { return client; }
	@Deprecated
	public String get_gameServerBaseURL() { return GemsConfig.getBaseUrlGame(); }

	/**
	 * Return the values copied from Param by the most recent init.
	 */
	public String get_reqTokenPATH() { return reqTokenPATH; }
	public String get_temporaryTokenPATH() { return temporaryTokenPATH; }
	
	public String get_createTransactionPath() { return createTransactionPath; }
	public String get_commitTransactionPath() { return commitTransactionPath; }
	public String get_createTransactionArg() { return createTransactionArg; }
	public String get_commitTransactionArg() { return commitTransactionArg; }	
	//---------------------------------------------------------------------------------------------------	
	public void showMessageToast(String string)
	{
		Log.d(TAG, string);
		
		// Always logs, and toasts only when the "debug" config flag is true; the toast uses the
		// stored context, so it follows the last SetContext.
		if( GemsConfig.getBoolean("debug") )
		{
			Toast toast = Toast.makeText(context,string, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
	}
	
    public void showError(com.mobage.android.Error error) {
    	// The code and description are joined with no separator, so code 12 with description
    	// "timeout" reads "Error :12timeout".
    	showMessageToast("Error :"+error.getCode()+error.getDescription());
    }	
}
