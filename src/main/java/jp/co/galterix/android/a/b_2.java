package jp.co.galterix.android.a;

import java.security.GeneralSecurityException;

import jp.co.galterix.android.j;
import jp.co.galterix.android.l;
import jp.co.galterix.android.o;
import jp.co.galterix.android.p;

/**
 * Callback that appends the advertising id and its flag to the tracking URL of its task, then sends
 * the request.
 */
final class b_2 implements o.c {
    final a_2 task;

    b_2(a_2 task) {
        this.task = task;
    }

    @Override
    public final void a() {
        try {
            String advertisingId = jp.co.galterix.android.b_2.a();
            // With no id the query string stays as it was and the request still goes out.
            if (!p.a(advertisingId)) {
                this.task.k += "&_adid=" + l.a(advertisingId, l.a_2.XUNIQ);
                this.task.k += "&_adte=" + jp.co.galterix.android.b_2.c();
            }
        } catch (GeneralSecurityException e) {
        }
        new j(this.task.j).execute(this.task.k);
    }
}
