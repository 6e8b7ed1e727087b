/*
 * Runs an item purchase against the game server around a Mobage Debit transaction, and looks up
 * item data through the Mobage Inventory SDK. purchaseItemRESTAPI signs and posts a
 * create-transaction request, reads a transaction id from the JSON reply, and hands it to
 * Debit.continueTransaction on the activity's UI thread. When that SDK call succeeds,
 * commitTransaction signs and posts the commit request. Paths, argument format strings and the
 * HTTP client all come from the MobageAPIManager given to the constructor, so that manager must
 * have loaded its configuration first. Results reach the caller only through the handler
 * interfaces declared at the end of the class.
 */
package platforms.dena.mobage.model;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobage.android.bank.Debit;
import com.mobage.android.bank.Inventory;
import com.mobage.android.bank.ItemData;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.utils.GemsConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import platforms.dena.mobage.MobageData;

public class BankDebitAPI
{
	private static final String TAG = BankDebitAPI.class.getSimpleName();	
	
	/**
	 * Copied once at construction, so a later reassignment of the manager's own fields is not seen
	 * here.
	 */
	private String	createTransactionPath;
	private String	commitTransactionPath;
	private String	createTransactionArg;
	private String	commitTransactionArg;
	
	/**
	 * Reads the client and the four configuration strings through the manager's getters, so those
	 * must already be set; MobageAPIManager.init assigns them before it constructs this object.
	 */
	public BankDebitAPI(Context context, MobageAPIManager InAPIManager) {
		APIManager = InAPIManager;
		
		this.context = context;
		client = APIManager.get_client();
		this.createTransactionPath = APIManager.get_createTransactionPath();
		this.commitTransactionPath = APIManager.get_commitTransactionPath();
		this.createTransactionArg = APIManager.get_createTransactionArg();
		this.commitTransactionArg = APIManager.get_commitTransactionArg();
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	// the context can be replaced after construction through SetContext().
	private Context context;
	/**
	 * Replaces the stored context only; the purchase flow uses the context passed to
	 * purchaseItemRESTAPI instead.
	 */
	public void SetContext(Context context)
	{
		this.context = context;
	}		
	// ------------------------------------------------------------------------------------------------------------------------
	
	// 문자열의 MD5 해시를 대문자 16진수 문자열로 반환한다.
	public String md5String(String s) 
	{  
		// Stays null when the platform has no MD5 digest, and that null is returned unchanged; a
		// null s throws NullPointerException at getBytes.
		String MD5 = null;  
		try {  
		    MessageDigest md;  
		    md = MessageDigest.getInstance("MD5");  
		    // getBytes uses the platform default charset, so non-ASCII input is hashed as that
		    // charset encodes it.
		    md.update( s.getBytes() );  
		    byte byteData[] = md.digest();  
		  
		    StringBuffer sb = new StringBuffer();   
		    for(int i=0; i<byteData.length; i++) {  
		    	// Each byte is masked to 0–255 and 0x100 is added so the hex text always has three
		    	// digits, and substring(1) keeps the last two with any leading zero: byte 0x0A
		    	// gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
		    	sb.append( Integer.toString( (byteData[i]&0xff) + 0x100, 16).substring(1) );  
		    }  
		  
		    MD5 = sb.toString();  
		}   catch( NoSuchAlgorithmException e ) {  
		    e.printStackTrace();   
		    MD5 = null;  
		}  
		
		if( MD5 != null )
			MD5 = MD5.toUpperCase();
		 
		return MD5;  
    } 	
	
	/* 
	 * BankDebitAPI API
	 * 
	 * Purchasing item process
	 * 	1. call purchaseItemRESTAPI()
	 * 	2. Send transaction request to game server
	 *  3. if a transaction ID is returned, call Debit.continueTransaction() in the UI thread
	 *  4. as a call back from Debit.continueTransaction(), 
	 *     send commitTransaction() to game server
	 * 
	 */	

	public void purchaseItemRESTAPI(final Context _kContext, final String purchaseItemId, final String purchaseItemParam, final IPurchaseItemResponseHandler handler) { 
		String url;
		String Arg;
		String Sign;
		
		// The signature input is this argument string, built with the raw purchaseItemParam,
		// followed by the session id. The request itself carries the URL-encoded parameter built
		// below, so the signed and the sent strings differ whenever encoding changes the
		// parameter.
		Arg = String.format(createTransactionArg, MobageData.getInstance().getUserId(), purchaseItemId, Gems.getInstance().getSessionId(), purchaseItemParam);

		Sign = this.md5String(Arg+Gems.getInstance().getSessionId());
		
		Log.d(TAG, Sign);
		
		// encode purchaseItemParam
		String purchaseItemParamEncoded = "";
		// A null parameter, or a failed encoding, leaves the encoded value as the empty string.
		if( purchaseItemParam != null )
		{
			try {
				purchaseItemParamEncoded = URLEncoder.encode(purchaseItemParam, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		Arg = String.format(createTransactionArg, MobageData.getInstance().getUserId(), purchaseItemId, Gems.getInstance().getSessionId(), purchaseItemParamEncoded);
		
		Arg += "&sign="+Sign;
		// No request body is sent: every argument, including the sign appended last, travels in
		// the POST URL after the configured path.
		url = GemsConfig.getBaseUrlGame()+createTransactionPath + Arg;
		Log.d(TAG, url);
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(String response) 
        	{
				final String transactionId;
				
				// JSON body를 먼저 풀어 본다. 
				JSONObject httpResponseJsonObject;
				try {
					httpResponseJsonObject = new JSONObject(response);
				} catch (JSONException e) {
					APIManager.showMessageToast("failed to get Purchase Transaction. please check if JSON syntax is valid. response: "+response+"error: "+e.getMessage());
					handler.onError(null);
					return;
				}
				
				// JSON body 내부의 error code를 확인
				int error_code = httpResponseJsonObject.optInt("error");
				// optInt returns 0 when "error" is missing or not numeric, so such replies count
				// as success and go on to read "tid".
				if(  error_code < 0)
				{
					APIManager.showMessageToast("failed to get Purchase Transaction. error code: "+error_code+", response: "+response);
					// -1001 ends the flow with onError(null) only. -1002 also posts a message with
					// what 300 and a pair holding 415 to the Gems JNI handler, then falls through
					// to onFailure like any other negative code.
					if( -1001 == error_code )
					{					
						handler.onError(null);
						return;
					}
					else if ( -1002 == error_code )
					{
						Pair<Integer, Object> arg1;
						arg1 = new Pair<Integer, Object>(415, null);
						Message msg = new Message();
						msg.what = 300;
						msg.obj = arg1;
						Gems.getInstance().getJniHandler().sendMessage(msg); 
					}
					
					handler.onFailure(null, response);
					return;
				}
				
				try 
				{
					// The tid value is URL-decoded before use; a missing tid or a failed decoding
					// ends with onFailure and the raw response.
					transactionId = URLDecoder.decode(httpResponseJsonObject.getString("tid"),"UTF-8");		// Check "public void continueTransaction(String transactionId" param
				} 
				catch (JSONException | UnsupportedEncodingException e) 
				{
					APIManager.showMessageToast("failed to get Purchase Transaction. Reason: Invalid Traction ID.");
					handler.onFailure(null, response);
					return;					
				}
				
				APIManager.showMessageToast("purchaseItem() onSuccess()\n"+transactionId);				  
				
				// Continue Transaction in the UI Thread
				Activity _kActivity = (Activity)_kContext;
				_kActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    	Debit.continueTransaction(transactionId, new Debit.OnProcessTransactionWithDialogComplete() {
                
		        			@Override
		        			public void onSuccess(Debit.Transaction transaction) 
		        			{
		        				APIManager.showMessageToast("continueTransaction succeed!\n"+getTransactionInfo(transaction));

		        				// The commit uses the id reported by the SDK transaction, not the
		        				// decoded tid. It also passes the raw purchaseItemParam, so
		        				// commitTransaction can sign and encode it the same way as the
		        				// create request.
		        				commitTransaction(transaction.getId(), purchaseItemParam, handler);
		        			}
                
		        			@Override
		        			public void onCancel() 
		        			{
		        				APIManager.showMessageToast("continueTransaction canceled");
		                
		        				handler.onCancel();
		        			}
                
		        			@Override
		        			public void onError(com.mobage.android.Error error) 
		        			{
		        				APIManager.showError(error);
		                    
		        				handler.onError(error);
		        			}
                		});
                    }
                });
        	}
			
			@Override
			public void onFailure(Throwable error, String response) 
        	{
				APIManager.showMessageToast("Connection error: failed to connect game server");

				// Connection or HTTP-level failures of the create request pass the library's
				// Throwable and body on unchanged.
				handler.onFailure(error, response);
        	}	
		});

	}
	
	/* 
	 * BankDebitAPI API
	 * 
	 * Commit transaction process
	 * 	1. commit transaction
	 * 
	 */	
	
	private void commitTransaction(final String transactionId, final String purchaseItemParam, final IPurchaseItemResponseHandler handler)
	{
		String url;
		String Arg;
		String Sign;
		
		// Signing mirrors purchaseItemRESTAPI: the raw parameter is signed with the session id
		// appended, the encoded parameter is sent, and the sign is appended last.
		Arg = String.format(commitTransactionArg, MobageData.getInstance().getUserId(), transactionId, Gems.getInstance().getSessionId(), purchaseItemParam);

		Sign = this.md5String(Arg+Gems.getInstance().getSessionId());
		
		Log.d(TAG, Sign);

		// encode purchaseItemParam
		String purchaseItemParamEncoded = "";
		if( purchaseItemParam != null )
		{
			try {
				purchaseItemParamEncoded = URLEncoder.encode(purchaseItemParam, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		Arg = String.format(commitTransactionArg, MobageData.getInstance().getUserId(), transactionId, Gems.getInstance().getSessionId(), purchaseItemParamEncoded);
		
		Arg += "&sign="+Sign;
		url = GemsConfig.getBaseUrlGame()+commitTransactionPath + Arg;
				
		// The commit reply body is not parsed, so any successful HTTP reply reaches
		// handler.onSuccess with the body and the transaction id, and error codes inside it are
		// left to the caller.
		client.post(url, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) 
		    {
		    	APIManager.showMessageToast(response);
		    
		    	handler.onSuccess(response, transactionId);
		    }
		    
		    @Override
			public void onFailure(Throwable error, String response) 
        	{
		    	APIManager.showMessageToast("commitTransaction error: failed to connect game server\n"+response);		    
		    	
        		handler.onFailure(error, response);
        	}			
		});			
	}
	
	/**
	 * Builds a multi-line summary of the SDK transaction, used only for the debug toast after
	 * continueTransaction succeeds.
	 */
	private String getTransactionInfo(Debit.Transaction transaction)
	{
		return "Transaction ID: "+transaction.getId()+",\n"
				+"Transaction Status: "+transaction.getState()+",\n"
				+"Transaction Publishd: "+ transaction.getPublished() +",\n"
				+"Transaction Updated: "+ transaction.getUpdated() +",\n"
				+"Transaction Comment: "+ transaction.getComment();
	}
	
	public void getInventoryRESTAPI(String itemId, final IOnGetItemCompleteHandler handler)
	{
		// Delegates to the Mobage Inventory SDK with no game-server request; on success the item
		// is logged and handed on as the JSONObject from ItemData.toJsonObject.
		Inventory.getItem(itemId, new Inventory.OnGetItemComplete() {
	        
			@Override
			public void onError(com.mobage.android.Error error) 
			{
				Log.e(TAG, error.getDescription());

				handler.onError(error);
			}

			@Override
			public void onSuccess(ItemData item) 
			{
				Log.d(TAG,"Description: "+item.getDescription()+
						" Image URL: "+item.getImageUrl()+
						" ItemName: "+item.getName()+
						" Price: "+ Integer.toString(item.getPrice())
						);
				
				handler.onSuccess(item.toJsonObject());
			}
        
        });
	}
	
	//---------------------------------------------------------------------------------------------------
	public interface IPurchaseItemResponseHandler
	{
		/**
		 * A purchase started by purchaseItemRESTAPI ends in one of these four callbacks; onSuccess
		 * comes only after the commit request returns, with the SDK transaction's id.
		 */
		public void onSuccess(String response, String transactionId);
		public void onFailure(Throwable error, String responseString);
		public void onError(com.mobage.android.Error error);
		public void onCancel();
	}
	
	/**
	 * Receives the result of getInventoryRESTAPI: the item as JSON, or the SDK error.
	 */
	public interface IOnGetItemCompleteHandler
	{
		public void onSuccess(JSONObject item);
		public void onError(com.mobage.android.Error error);
	}	
	
	/**
	 * Set in the constructor and used for debug toasts and error display; its client is the same
	 * instance OAuthAPI uses.
	 */
	private MobageAPIManager APIManager = null;
	private AsyncHttpClient client;
}
