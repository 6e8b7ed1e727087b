package jp.co.galterix.android.b;

import jp.co.galterix.android.d;
import jp.co.galterix.android.f;
import jp.co.galterix.android.p;

public final class c implements f {
    private String e;
    private d a;
    private String b;
    private b_2 d;
    private String c;
    private String f;

    public c(d host2) {
        this.c = null;
        this.e = null;
        this.f = null;
        this.a = host2;
        this.b = "";
        this.e = host2.m();
        this.f = host2.l();
    }

    /**
     * Values fill placeholders {0} to {4} in order: app, xtid, xuniq, xtrack, pre_xtrack.
     */
    private String a(String xtid, String xtrack, String _preXtrack) {
        return p.a("/p/track?_app={0}&_xtid={1}&_xuniq={2}&_xtrack={3}&_pre_xtrack={4}", new String[]{this.e, xtid, this.f, xtrack, _preXtrack});
    }

    private String c() {
        return this.c;
    }

    /**
     * Starting again cancels the running task before a new one replaces it, so only one task stays
     * live.
     */
    public final void a() {
        this.c = this.a.s();
        if (this.d != null) {
            this.d.a();
        }
        this.d = new b_2(this.a.h());
        this.d.execute(new Void[0]);
    }

    public final void a(String screenName) {
        // a() must be called first, since it sets c.
        if (this.c == null) {
            throw new IllegalStateException("tracking task is not started.");
        }
        String url = a(c(), screenName, this.b);
        // The current screen becomes the _pre_xtrack value of the next call; b begins empty.
        this.b = screenName;
        // The screen name is still recorded when sending is disabled, so the chain of previous
        // screens stays intact.
        if (this.a.e()) {
            this.d.a(url);
        }
    }

    /**
     * Calling this before a() throws, because d is still null.
     */
    public final void b() {
        this.d.a();
        this.d = null;
        this.c = null;
    }
}
