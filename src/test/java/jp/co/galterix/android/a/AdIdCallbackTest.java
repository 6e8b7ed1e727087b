/*
 * Checks the query that is added to an ad request path. With a value set through the static b_2.a,
 * the path gains _adid and _adte; after clearing with (null, false), the path is sent unchanged.
 * The space in "id 42" is expected as "+", as in form URL encoding.
 */
package jp.co.galterix.android.a;

import static org.junit.Assert.assertEquals;

import java.util.List;

import jp.co.galterix.android.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class AdIdCallbackTest {
    @Test
    public void theAdvertisingIdIsAddedWhenThereIsOne() {
        List<String> requests = AdServer.getInstance().m_requests;
        requests.clear();
        jp.co.galterix.android.b_2.a("id 42", true);
        new b_2(new a_2(AdServer.getInstance(), "/p/ad?_app=x")).a();
        // Waits until the first request is recorded before the value is changed, so each request
        // is checked against the value set just before it.
        AppHarness.waitFor(() -> requests.size() == 1);
        jp.co.galterix.android.b_2.a(null, false);
        new b_2(new a_2(AdServer.getInstance(), "/p/ad?_app=y")).a();
        AppHarness.waitFor(() -> requests.size() == 2);

        assertEquals("/p/ad?_app=x&_adid=id+42&_adte=true", requests.get(0));
        assertEquals("/p/ad?_app=y", requests.get(1));
    }
}
