/*
 * Obtains a session token for the current Mobage user in three steps. createSession posts to the
 * temporary-token path, reads temporary_credential from the JSON reply, and passes it to the
 * Mobage Auth.authorizeToken SDK call. The verifier that call returns goes to sendVerifier, which
 * posts it with the user id to the request-token path and returns the oauth_token value through
 * ISessionResponseHandler.onSuccess. Each failing step reports one of the negative constants
 * below. The client and both paths come from the MobageAPIManager given to the constructor.
 */
package platforms.dena.mobage.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobage.android.social.common.Auth;
import com.skeinglobe.vikingwars.utils.GemsConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import platforms.dena.mobage.MobageData;

public class OAuthAPI 
{
	private static final String TAG = OAuthAPI.class.getSimpleName();
	
	// ERROR CODES
	// ------------------------------------------------------------------------------------------------------------------
		
	private static final int ERROR_ERROR_OAUTH_SUCCEED 					=		0;
		
	/**
	 * Used only for an empty reply body from the temporary-token request.
	 */
	private static final int ERROR_FAILED_TO_GET_TEMPORARY_CREDENTIAL	=   -3000;
	/**
	 * Covers the other temporary-token failures: connection error, bad JSON, a negative "error"
	 * value or a missing temporary_credential.
	 */
	private static final int ERROR_INVALID_RESPONSE_TEMPORARY_CREDENTIAL=	-3001;
	/**
	 * Reported when the SDK's authorizeToken call returns an error.
	 */
	private static final int ERROR_INVALID_AUTHORIZETOKEN				= 	-3002;
	/**
	 * Covers failures of the verifier request, including a connection failure, which arrives
	 * through onError rather than onFailure.
	 */
	private static final int ERROR_INVALID_RESPONSE_VARIFIER_TOKEN		=	-3003;
		
	// ------------------------------------------------------------------------------------------------------------------
	
	private String temporaryTokenPATH;
	private String reqTokenPATH;
		
	private MobageAPIManager APIManager = null;
		
	public OAuthAPI(Context context, MobageAPIManager InAPIManager)
	{ 
		APIManager = InAPIManager;
				
		init(context); 
	}	

	public void init(Context context)
	{
		this.context = context;
    
		// Shares the manager's client and copies its paths; the manager sets those before
		// constructing this object.
		client = APIManager.get_client();
    
		// save paths and arguments locally
		temporaryTokenPATH 		= APIManager.get_temporaryTokenPATH();
		reqTokenPATH	   		= APIManager.get_reqTokenPATH();
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// the context can be replaced after construction through SetContext().
	private Context context;
	/**
	 * Replaces the context used for toasts and the connectivity check.
	 */
	public void SetContext(Context context)
	{
		this.context = context;
	}	
		
	private AsyncHttpClient client;
	
	/**
	 * Same debug output as MobageAPIManager.showMessageToast, but using this object's own context.
	 */
	protected void showMessageToast(String string)
	{
		Log.d(TAG, string);
		
		if( GemsConfig.getBoolean("debug") )
		{
			Toast toast = Toast.makeText(context,string, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
	}
	
	protected void showError(com.mobage.android.Error error)
	{
		showMessageToast("Error :"+error.getCode()+error.getDescription());
	}
	
	protected boolean isConnected() {
		// Returns false when there is no active network at all.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    return ni != null && ni.isConnected();
	}

	/* 
	 * OAuth Helper Function
	 * 
	 * URL-encodes a string, keeping '~' and encoding spaces as %20.
	 * 
	 */
	public static String OAuthURLEncode(String string) throws UnsupportedEncodingException {
		String s = URLEncoder.encode(string, "UTF-8");
		s = s.replace("%7E", "~");
		// Replacing "+" after encoding only affects spaces, because a literal plus was already
		// encoded as %2B: "a b~c" becomes "a+b%7Ec", then "a+b~c", then "a%20b~c".
		s = s.replace("+", "%20");
		return s;
	}
	
	public void createSession(final ISessionResponseHandler handler) {
		
		// temporaryTokenPATH is a format string taking the user id as its one argument, appended
		// to the game base URL; nothing is sent in the body.
		String url = GemsConfig.getBaseUrlGame()+String.format(temporaryTokenPATH,MobageData.getInstance().getUserId());
		
		showMessageToast("createSession() "+url);
		
		client.post(url, new AsyncHttpResponseHandler() {
        	
			@Override
            public void onSuccess(String response) 
        	{
				// response body가 비지 않았는지 확인
				if( response.equals("") )
				{
					// An empty body gets its own code, -3000, separate from malformed replies.
					showMessageToast("failed to get temporary credential. please check if consumerKey and consumerSecret are valid. response: "+response);
                	
					handler.onFailure(ERROR_FAILED_TO_GET_TEMPORARY_CREDENTIAL, null, response);
                	return;					
				}
				
				// JSON body를 먼저 풀어 본다. 
				JSONObject httpResponseJsonObject;
				try {
					httpResponseJsonObject = new JSONObject(response);
				} catch (JSONException e) {
					showMessageToast("failed to get temporary credential. please check if JSON syntax is valid. response: "+response+"error: "+e.getMessage());
					handler.onFailure(ERROR_INVALID_RESPONSE_TEMPORARY_CREDENTIAL, e, response);
					return;
				}
				
				// JSON body 내부의 error code를 확인
				int error_code = httpResponseJsonObject.optInt("error");
				// optInt gives 0 for a missing or non-numeric "error", so only a negative value
				// counts as a failure.
				if(  error_code < 0)
				{
					showMessageToast("failed to get temporary credential. error code: "+error_code+", response: "+response);
                	
					handler.onFailure(ERROR_INVALID_RESPONSE_TEMPORARY_CREDENTIAL, null, response);
					return;
				}
				
				
				// response body의 temporary_credential 값을 oauth_token으로 사용한다.
				String oauth_token = null;
				try 
				{
					String temporary_credential = httpResponseJsonObject.getString("temporary_credential");
					// Only encoded colons are restored: "abc%3Adef" becomes "abc:def", and other
					// percent escapes stay as sent.
					oauth_token = temporary_credential.replaceAll("%3A", ":");
				} 
				catch (JSONException e) 
				{
					showMessageToast("failed to get temporary credential. please check if JSON syntax is valid. can NOT find 'temporary_credential'. response: "+response+"error: "+e.getMessage());
					handler.onFailure(ERROR_INVALID_RESPONSE_TEMPORARY_CREDENTIAL, null, response);
					return;
				}
				
				showMessageToast(response);
				
				// The SDK receives the token; its verifier drives the second request, and its
				// error is reported with the SDK description in place of a response body.
				Auth.authorizeToken(oauth_token, new Auth.OnAuthorizeTokenComplete() {
		      
				@Override
		        	public void onSuccess(String verifier) 
		        	{
		        		showMessageToast("Auth.authorizeToken() verifier: \n"+verifier);
		        		
		        		sendVerifier( verifier, handler );
		        	}
		      
					@Override
		        	public void onError(com.mobage.android.Error error) 
		        	{
		        		showError(error);
		        
		        		// handle error
		        		handler.onFailure(ERROR_INVALID_AUTHORIZETOKEN, null, error.getDescription());
		        	}
		      
				});				
        	}
        
			@Override
			public void onFailure(Throwable error, String response) 
        	{
        		// handle error
				showMessageToast("Connection error: failed to connect game server. response: "+response);
        		// Connection failures of the first request reuse -3001 and pass the library's
        		// Throwable on.
        		handler.onFailure(ERROR_INVALID_RESPONSE_TEMPORARY_CREDENTIAL, error, response);
        	}
		});
	}
	
	private void sendVerifier( String verifier, final ISessionResponseHandler handler )
	{
		// reqTokenPATH takes the user id and the verifier as format arguments; the verifier is
		// inserted as given, without URL-encoding.
		String Argument = String.format(reqTokenPATH, MobageData.getInstance().getUserId(), verifier);
		
		String url = GemsConfig.getBaseUrlGame()+Argument;
		
		client.post(url, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) 
		    {
		    	// JSON body를 먼저 풀어 본다. 
				JSONObject httpResponseJsonObject;
				try {
					httpResponseJsonObject = new JSONObject(response);
				} catch (JSONException e) {
					showMessageToast("failed to get access token. please check if JSON syntax is valid. response: "+response+"error: "+e.getMessage());
					handler.onFailure(ERROR_INVALID_RESPONSE_VARIFIER_TOKEN, e, response);
					return;
				}
				
				// JSON body 내부의 error code를 확인
				int error_code = httpResponseJsonObject.optInt("error");
				if(  error_code < 0)
				{
					showMessageToast("failed to get access token. error code: "+error_code+", response: "+response);
		        	
					handler.onFailure(ERROR_INVALID_RESPONSE_VARIFIER_TOKEN, null, response);
					return;
				}
		        
		        // 현재 response body의 key가 oauth_token
		        String access_token = null;
				try 
				{
					// The token is read from the "oauth_token" key and returned unchanged as the
					// session id.
					access_token = httpResponseJsonObject.getString("oauth_token");
				}
				catch (JSONException e) 
				{
					showMessageToast("failed to get access token. please check if JSON syntax is valid. response: "+response+"error: "+e.getMessage());
		        	
					handler.onFailure(ERROR_INVALID_RESPONSE_VARIFIER_TOKEN, e, response);
		        	return;
				}				
		        
				showMessageToast("returning session ID");
				
		    	handler.onSuccess(ERROR_ERROR_OAUTH_SUCCEED, access_token);
		    }
		    
		    @Override
			public void onFailure(Throwable error, String response) 
        	{
		    	showMessageToast("Connection error: failed to connect game server. response: "+response);
		    
		    	// A connection failure here calls onError with a null SDK error instead of
		    	// onFailure, so handlers need to cover both methods.
		    	handler.onError(ERROR_INVALID_RESPONSE_VARIFIER_TOKEN, null);
        	}
		});					
	}	
	
	/**
	 * onSuccess and onFailure carry this class's status constants in statusCode; onError is
	 * reached only from the verifier request's connection failure.
	 */
	public interface ISessionResponseHandler
    {
    	public void onSuccess(int statusCode, String sessionID);
    	public void onFailure(int statusCode, Throwable error, String errorResponse);
    	public void onError(int statusCode, com.mobage.android.Error error);
    }	
}
