/*
 * Drives in-app purchases from GemsJNI through Debit and GameServer. The server creates a
 * transaction only for an item it sells, commits it, and checks each request's MD5 sign against a
 * session id it issued. Native code hears the outcome as one ms_calls entry:
 * "finalizePayment|tid|item|json" on success, or a line starting with "finalizePaymentFailed|".
 * nextAnswer() waits for the oldest entry and removes it, so each purchase must be read before the
 * next one. setUp sells only item 7 and clears the request log.
 */
package platforms.dena.mobage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.mobage.android.Mobage;
import com.mobage.android.bank.Debit;
import com.mobage.android.bank.Inventory;
import com.mobage.android.bank.ItemData;

import host.GameServer;
import host.NativeLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.skeinglobe.vikingwars.utils.GemsConfig;

import platforms.AppHarness;
import platforms.dena.mobage.model.BankDebitAPI;
import platforms.dena.mobage.model.MobageAPIManager;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private GameServer m_server;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.launchGems();
        m_server = GameServer.get();
        m_server.sell("7");
        // Cleared so that the test's own two requests sit at indexes 0 and 1.
        m_server.m_requests.clear();
    }

    private String nativeAnswer() {
        AppHarness.waitFor(() -> !NativeLibrary.ms_calls.isEmpty());
        // remove(0) consumes the answer, so the next call waits for a new one.
        return NativeLibrary.ms_calls.remove(0);
    }

    @Test
    public void aPaidPurchaseIsCommittedAndFinalized() throws Exception {
        Debit.setUserPays(true);
        // The param holds a space and an ampersand; the requests carry it form-encoded as a+b%26c,
        // and the committed JSON gives it back decoded.
        GemsJNI.inAppBillingParam(7, "a b&c");
        String[] call = nativeAnswer().split("\\|");
        assertEquals("finalizePayment", call[0]);
        // GameServer sends the tid URL-encoded, and the native answer carries the decoded "tid:"
        // form that the commit used.
        assertTrue(call[1].startsWith("tid:"));
        assertEquals("7", call[2]);
        JSONObject committed = new JSONObject(call[3]);
        assertEquals(call[1], committed.getString("tid"));
        assertEquals("a b&c", committed.getString("param"));
        assertTrue(m_server.m_requests.get(0).contains("&param=a+b%26c&sign="));
        assertTrue(m_server.m_requests.get(1).contains("&param=a+b%26c&sign="));
        // The last transaction passed to Debit's continue step must be the one that was finalized.
        assertEquals(Debit.ms_continued.get(Debit.ms_continued.size() - 1), call[1]);

        // A gift sends the receiver id as param, and a plain purchase sends an empty param.
        GemsJNI.inAppBillingGift(7, 1002);
        assertEquals("1002", new JSONObject(nativeAnswer().split("\\|")[3]).getString("param"));
        GemsJNI.inAppBilling(7);
        assertEquals("", new JSONObject(nativeAnswer().split("\\|")[3]).getString("param"));
    }

    @Test
    public void everyFailureEndsInFinalizePaymentFailed() {
        List<String> failures = new ArrayList<String>();
        // Debit does not pay until setUserPays(true), so this first purchase ends as canceled.
        GemsJNI.inAppBilling(7);
        failures.add(nativeAnswer());
        Debit.setUserPays(true);
        Mobage.setServiceError(new com.mobage.android.Error(500, "bank down"));
        GemsJNI.inAppBilling(7);
        failures.add(nativeAnswer());
        Mobage.setServiceError(null);
        // A non-JSON body and an empty object both fail at the create step.
        for (String answer : new String[] { "not json", "{}" }) {
            m_server.answerNext(answer);
            GemsJNI.inAppBilling(7);
            failures.add(nativeAnswer());
        }
        // Item 8 is not sold, so the server answers -1001.
        GemsJNI.inAppBilling(8);
        failures.add(nativeAnswer());
        Properties config = ReflectionHelpers.getStaticField(GemsConfig.class, "ms_properties");
        String gameUrl = config.getProperty("url.game");
        // Port 1 makes the connection itself fail.
        config.setProperty("url.game", "http://localhost:1");
        GemsJNI.inAppBilling(7);
        failures.add(nativeAnswer());
        config.setProperty("url.game", gameUrl);

        // GameServer never issued "stale", so it answers -1002; the wait shows that the failure
        // makes the app fetch a new access token.
        MobageData.getInstance().setAccessToken("stale");
        GemsJNI.inAppBilling(7);
        failures.add(nativeAnswer());
        AppHarness.waitFor(() -> !"stale".equals(GemsJNI.getAccessToken()));

        assertEquals(7, failures.size());
        for (String failure : failures) {
            assertTrue(failure, failure.startsWith("finalizePaymentFailed|"));
        }
        // A cancel gives an empty tid and "canceled", while a service error passes its own
        // message.
        assertEquals("finalizePaymentFailed||canceled", failures.get(0));
        assertEquals("finalizePaymentFailed||bank down", failures.get(1));
    }

    @Test
    public void theDeprecatedPurchaseShowsAnErrorDialog() {
        // Item 8 is unsold, so this call ends in the generic purchase error dialog.
        MobageAPIManager.getInstance(RuntimeEnvironment.getApplication()).purchaseItemRESTAPI("8", "");
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The purchase could not be completed.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void bankDebitApiSignsAndReadsItems() throws Exception {
        BankDebitAPI api = new BankDebitAPI(RuntimeEnvironment.getApplication(), MobageAPIManager.getInstance(RuntimeEnvironment.getApplication()));
        // These are the standard MD5 test vectors, showing that md5String returns the upper-case
        // 32-digit hex digest.
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", api.md5String(""));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", api.md5String("abc"));

        Inventory.addItem(new ItemData("7", "Sword", 100, "sharp", "http://localhost/sword.png"));
        List<Object> answers = new ArrayList<Object>();
        BankDebitAPI.IOnGetItemCompleteHandler handler = new BankDebitAPI.IOnGetItemCompleteHandler() {
            @Override
            public void onSuccess(JSONObject item) { answers.add(item); }

            @Override
            public void onError(com.mobage.android.Error error) { answers.add(error); }
        };
        // Item 7 is in the inventory and item 9 is not; answers are appended in arrival order, so
        // index 0 is the success and index 1 the 404 error.
        api.getInventoryRESTAPI("7", handler);
        api.getInventoryRESTAPI("9", handler);
        AppHarness.idle();
        assertEquals(100, ((JSONObject) answers.get(0)).getInt("price"));
        assertEquals(404, ((com.mobage.android.Error) answers.get(1)).getCode());
    }
}
