/*
 * Runs the Mobage OAuth login for a session id when the activity is created. On success it stores
 * the id with GemsMobage.storeSessionId, starts Gems and finishes. A failure or error instead
 * shows a dialog that cannot be dismissed, whose button hands control to Platform's login activity
 * and closes this screen.
 */
package platforms.dena.mobage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.main.GemsManager;

import platforms.dena.mobage.model.MobageAPIManager;
import platforms.dena.mobage.model.OAuthAPI;

/**
 * Gets a session id from the game server through the Mobage OAuth login, then starts the game.
 */
public class MobageLoginActivity extends Activity
{
	private static final String TAG = "MobageLoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Makes this the current activity, so lookups through GemsManager use it while the login
		// runs.
		GemsManager.getInstance().setCurrentActivity(this);

		MobageAPIManager.getInstance(getApplicationContext()).tryOAuthLogin(new OAuthAPI.ISessionResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String sessionID) {
				Log.d(TAG, "tryOAuthLogin() onSuccess");
				GemsMobage.storeSessionId(MobageLoginActivity.this, sessionID);

				startActivity(new Intent(MobageLoginActivity.this, Gems.class));
				// Finishing here keeps the login screen out of the back stack behind the game.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String errorResponse) {
				Log.e(TAG, "tryOAuthLogin() onFailure " + statusCode + ", " + errorResponse);
				showRestartDialog();
			}

			@Override
			public void onError(int statusCode, com.mobage.android.Error error) {
				Log.e(TAG, "tryOAuthLogin() onError " + statusCode);
				showRestartDialog();
			}
		});
	}

	private void showRestartDialog()
	{
		// The string is found by name; Html.fromHtml lets it contain markup.
		String message = getString(getResources().getIdentifier("mobage_login_error_restart", "string", getPackageName()));

		// setCancelable(false) leaves the button as the only way out of the dialog.
		new AlertDialog.Builder(this).setCancelable(false).setMessage(Html.fromHtml(message))
				.setPositiveButton(getString(getResources().getIdentifier("button_okay", "string", getPackageName())), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Asks Platform to move on to its login activity before this screen
						// closes.
						Platform.getInstance().moveToLoginActivity();
						finish();
					}
				}).create().show();
	}
}
