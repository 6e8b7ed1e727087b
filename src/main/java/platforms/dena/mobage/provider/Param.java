/*
 * Loads a JSON raw resource into a static two-level map (section name, then key to string value),
 * and a lazily built singleton copies selected entries from the GameServer, environment and
 * Profanity sections into public fields. loadConfigMap must be given a Context before getConfigMap
 * or getInstance first runs, because lazy parsing reuses that stored Context. A failed parse is
 * logged and shown as a toast rather than thrown, and the map keeps whatever sections were added
 * before the failure.
 */
package platforms.dena.mobage.provider;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import jp.obdelor.a12016412.lite.R;

import org.json.JSONObject;

public final class Param {
    protected static final String TAG = Param.class.getSimpleName();

    /**
     * Top-level section names in the JSON file; the constructor reads only ENV, GAMESERVER and
     * PROFANITY.
     */
    public static final String ENV = "environment";
    public static final String GAMESERVER = "GameServer";
    public static final String APPDATA = "Appdata";
    public static final String TEXTDATA = "Textdata";
    public static final String PEOPLE = "People";
    public static final String BLACKLIST = "Blacklist";
    public static final String PROFANITY = "Profanity";

    @Deprecated
    public String gameServerBaseURL;
    public String temporaryTokenPATH;
    public String reqTokenPATH;
    public String createTransactionPath;
    public String commitTransactionPath;
    public String createTransactionArg;
    public String commitTransactionArg;
    public String appId;
    public String consumerKey;
    public String consumerSecret;
    public String serverMode;
    public String region;
    public String profanityWord;
    public String normalWord;

    private static Param instance = null;

    /**
     * Maps each top-level JSON key to a HashMap<String, String> of that section's members; it
     * stays null until the first parse.
     */
    private static HashMap<String, Object> map = null;

    /**
     * Set by loadConfigMap and reused by getConfigMap when it has to parse lazily.
     */
    private static Context context;

    /**
     * Each of the three sections must exist, since a missing section makes temp null and the next
     * temp.get throw; a key that is missing inside a section only leaves its field null.
     */
    public Param() {
        {
            HashMap<String, String> temp = (HashMap<String, String>) getConfigMap().get(GAMESERVER);
            gameServerBaseURL = temp.get("gameServerBaseURL");
            temporaryTokenPATH = temp.get("temporaryTokenPATH");
            reqTokenPATH = temp.get("reqTokenPATH");
            createTransactionPath = temp.get("createTransactionPath");
            commitTransactionPath = temp.get("commitTransactionPath");
            // The JSON keys end in "Argument" while the fields end in "Arg".
            createTransactionArg = temp.get("createTransactionArgument");
            commitTransactionArg = temp.get("commitTransactionArgument");
        }
        {
            HashMap<String, String> temp = (HashMap<String, String>) getConfigMap().get(ENV);
            appId = temp.get("app_id");
            consumerKey = temp.get("sdk_consumer_key");
            consumerSecret = temp.get("sdk_consumer_secret");
            serverMode = temp.get("server_mode");
            region = temp.get("region");
        }
        {
            HashMap<String, String> temp = (HashMap<String, String>) getConfigMap().get(PROFANITY);
            profanityWord = temp.get("profanityWord");
            normalWord = temp.get("normalWord");
        }
    }

    /**
     * The fields are copied once, on the first call, so a later loadConfigMap does not change an
     * existing instance.
     */
    public static Param getInstance() {
        if (instance == null) { instance = new Param(); }
        return instance;
    }

    /**
     * This parses again even if the map is already loaded, replacing it.
     */
    public static void loadConfigMap(Context acontext) {
        context = acontext;
        getConfigureFromJSONFile(context);
    }

    public static HashMap<String,Object> getConfigMap() {
        if (map == null) {
            getConfigureFromJSONFile(context);
        }
        return map;
    }

    /**
     * Reads the whole resource into a buffer sized by available(), decodes it with the platform
     * default charset and converts each member with getString. For example,
     * {"environment":{"region":3}} yields map.get("environment") = {region -> "3"}.
     */
    static void getConfigureFromJSONFile(Context coContext) {
        try {
            if (coContext ==null) Log.i(TAG, "getConfigureFromJSONFile context is null.");
            // The map is replaced before reading, so a failure after this point leaves a non-null,
            // partly filled map, and getConfigMap will not retry.
            map = new HashMap<String, Object>();
            InputStream is = coContext.getResources().openRawResource(R.raw.mobageconfig);
            byte[] buffer = new byte[is.available()];
            while (is.read(buffer) != -1);
            is.close();
            String jsontext = new String(buffer);
            JSONObject post = new JSONObject(jsontext);
            for (Iterator<?> postI = post.keys(); postI.hasNext();) {
                String key = (String)postI.next();
                // getJSONObject throws if a top-level value is not an object, which ends parsing
                // in the catch block.
                final JSONObject param = post.getJSONObject(key);
                HashMap<String, String> temp = new HashMap<String, String>();
                for (Iterator<?> paramI = param.keys(); paramI.hasNext();) {
                    String paramKey = (String)paramI.next();
                    temp.put(paramKey, param.getString(paramKey));
                }
                map.put(key, temp);
            }
        }
        catch(Exception je) {
            String message = "Exception Config Map : JSON File(/res/raw/test_data.txt) is Illegal " + je.getMessage();
            Log.i(TAG, message);
            Toast toast = Toast.makeText(coContext, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }
}
