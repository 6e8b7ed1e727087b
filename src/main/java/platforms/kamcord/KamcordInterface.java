/*
 * Connects the game to the Kamcord recording library through static methods. initKamcord reads the
 * developer key and secret from GemsConfig and, only when both are present, initializes Kamcord
 * with the Gems instance. It then chooses share targets, decides which devices may record, and
 * registers Kamcord.beginDraw and Kamcord.endDraw with the Cocos2dx renderer's draw hooks.
 * isEnableKamcord reports whether recording can be used, and the recording, title and view calls
 * are posted through Gems.getInstance().runOnUiThread, so they return before Kamcord acts.
 */
package platforms.kamcord;

import android.os.Build;
import android.util.Log;

import com.kamcord.android.Kamcord;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.utils.GemsConfig;
import com.skeinglobe.vikingwars.utils.GemsResource;

public class KamcordInterface {
	
	public static void initKamcord() {

		// kGems is passed to Kamcord.initActivity and also supplies the app name and the GL
		// surface view.
		Gems kGems = Gems.getInstance();
        
        String sDevKey = GemsConfig.getProperty("kamcord.dev_key");	
        String sDevSecret = GemsConfig.getProperty("kamcord.dev_secret");
        // The app name is looked up before the key check, so this lookup runs even when Kamcord
        // setup is skipped.
        String sAppName = kGems.getResources().getString(GemsResource.getStringId("app_name"));
        
        // isEnableKamcord tests the same two properties, so without both it also returns false.
        if (sDevKey != null && sDevSecret != null) {
        	Kamcord.initActivity(kGems);            
            Kamcord.initKeyAndSecret(sDevKey, sDevSecret, sAppName);

            Log.d("Gems", "Current Board : " + Build.BOARD);
            Log.d("Gems", "Kamcord.isWhitelisted() :"
                   + Kamcord.isWhitelisted());

            Log.d("Gems", "Kamcord.isEnabled() :"
                   + Kamcord.isEnabled());
 
            //  Share Target Setup
            String strNiconicoKey = GemsConfig
                    .getProperty("kamcord.niconico.key");

            String strNiconicoSecret = GemsConfig
                    .getProperty("kamcord.niconico.secret");

            // cNicoNico is true only when both NicoNico properties are present; for example, a key
            // with no secret gives false and the extra target 3.
            boolean cNicoNico = ((strNiconicoKey != null) &
                    (strNiconicoSecret != null));

            // Use NicoNico video service for upload, if valid credentials exist
            int iExtraSharedTargetService = cNicoNico ? 6 : 3;
            
            // enable upload service
            Kamcord.setShareTargets(new int[] { 1, 0, 2,
                    iExtraSharedTargetService });
        
            // If NicoNico is enabled, configure the credentials required for that share target
            if (iExtraSharedTargetService == 6)
            {
                // This is reached only when both NicoNico values are non-null.
                Kamcord.setNicoNicoDeveloperCredentials(strNiconicoKey,
                        strNiconicoSecret);

                // Here we set a default, pre-populated, description for NicoNico
                String strNiconicoDesc = GemsConfig
                        .getProperty("kamcord.niconico.desc");
                
                // The description is optional and is skipped when the property is absent.
                if (strNiconicoDesc != null)
                    Kamcord.setDefaultNicoNicoDescription(strNiconicoDesc);
            }

            // Record on every device when forced, otherwise only on the listed devices
            boolean bForceEnable = GemsConfig.getBoolean("kamcord.forceEnable"); 

            if ( bForceEnable ) {
            	Kamcord.whitelistAll();
            } else {
            	// Blacklisting everything first means only the three device identifiers
            	// whitelisted next are allowed to record.
            	Kamcord.blacklistAll();
            	Kamcord.whitelistDevice("SC-06D");
            	Kamcord.whitelistDevice("SC-01F");
            	Kamcord.whitelistDevice("L-01F");
            }

            //  Glue Cpp-Cocos2d Frame On Draw and Kamcord Core
            kGems.getCocos2dxGLSurfaceView().getCocos2dxRenderer().runOnBeginDraw(new Runnable() {
                @Override
                public void run() {
                    Kamcord.beginDraw();
                }
            });
            kGems.getCocos2dxGLSurfaceView().getCocos2dxRenderer().runOnEndDraw(new Runnable() {
                @Override
                public void run() {
                    Kamcord.endDraw();
                }
            });
        }
	}	

	/**
	 * Returns true only when the key and secret are both set, SDK_INT is at least JELLY_BEAN (16),
	 * and Kamcord reports itself both enabled and whitelisted; it does not check whether
	 * initKamcord ran.
	 */
	public static boolean isEnableKamcord() {

		Log.d("Gems", "GemsJNI::isEnableKamcord()");
		
		boolean bRV = false;

        String sDevKey = GemsConfig.getProperty("kamcord.dev_key");	
        String sDevSecret = GemsConfig.getProperty("kamcord.dev_secret");

        if (sDevKey != null && sDevSecret != null) {

			//	Kamcord needs API level 16 or higher.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {

				Log.d("Gems", "Kamcord.isWhitelisted() :"
						+ Kamcord.isWhitelisted());

				Log.d("Gems", "Kamcord.isEnabled() :"
						+ Kamcord.isEnabled());

				if(Kamcord.isEnabled() && Kamcord.isWhitelisted())
				{
					bRV = true;
				}
			} else {
				Log.d("Gems", "isEnableKamcord : false / os.Build.VERSION : " + Build.VERSION.SDK_INT);
			}
		}

		return bRV;
	}
	
    /**
     * Posted to the UI thread, so recording has not started yet when this method returns;
     * stopRecording works the same way.
     */
    public static void startRecording() {
        
    	Log.d("Gems", "GemsJNI::startRecording()");

        Gems.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kamcord.startRecording();
            }
        });
    }
	
    public static void stopRecording() {
        
    	Log.d("Gems", "GemsJNI::stopRecording()");

        Gems.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kamcord.stopRecording();
            }
        });
    }
    
    /**
     * _strTitle is final so the Runnable can capture it; the default title is set later, on the UI
     * thread.
     */
    public static void setKamcordTitle(final String _strTitle) {

    	Log.d("Gems", "GemsJNI::setKamcordTitle()" + _strTitle);

        Gems.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kamcord.setDefaultVideoTitle(_strTitle);
            }
        });
    }

    /**
     * Both view methods post the Kamcord call to the UI thread and log once when called and again
     * when the call runs.
     */
    public static void showView() {
        
    	Log.d("Gems", "GemsJNI::showView()");

        Gems.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Log.d("Gems", "Kamcord.showView()");
                Kamcord.showView();
            }
        });
    }
    
    public static void showWatchView() {
        
    	Log.d("Gems", "GemsJNI::showWatchView()");

        Gems.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Log.d("Gems", "Kamcord.showWatchView()");
                Kamcord.showWatchView();
            }
        });
    }
}
