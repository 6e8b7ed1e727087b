package jp.co.galterix.android.a;

import java.security.GeneralSecurityException;

import jp.co.galterix.android.j;
import jp.co.galterix.android.l;
import jp.co.galterix.android.o;
import jp.co.galterix.android.p;

/**
 * Callback that appends the advertising id and its flag to the tracking URL of the task in a, then
 * sends the request.
 */
final class b_2 implements o.c {
    final a_2 a;

    b_2(a_2 task2) {
        this.a = task2;
    }

    @Override
    public final void a() {
        try {
            String advertisingId = jp.co.galterix.android.b_2.a();
            // With no id the query string stays as it was and the request still goes out.
            if (!p.a(advertisingId)) {
                a_2 adTrackingTask = this.a;
                String value = l.a(advertisingId, l.a_2.XUNIQ);
                adTrackingTask.k = new StringBuilder(String.valueOf(adTrackingTask.k)).append("&_adid=").append(value).toString();
                a_2 adTrackingTask2 = this.a;
                String value2 = String.valueOf(jp.co.galterix.android.b_2.c());
                adTrackingTask2.k = new StringBuilder(String.valueOf(adTrackingTask2.k)).append("&_adte=").append(value2).toString();
            }
        } catch (GeneralSecurityException e) {
        }
        new j(this.a.j).execute(new String[]{this.a.k});
    }
}
