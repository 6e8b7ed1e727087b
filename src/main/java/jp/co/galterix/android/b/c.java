package jp.co.galterix.android.b;

import jp.co.galterix.android.d;
import jp.co.galterix.android.f;
import jp.co.galterix.android.p;

public final class c implements f {
    private String appId;
    private d host;
    private String previousScreen;
    private b_2 task;
    private String xtid;
    private String xuniq;

    public c(d host) {
        this.host = host;
        this.previousScreen = "";
        this.appId = host.m();
        this.xuniq = host.l();
    }

    /**
     * Values fill placeholders {0} to {4} in order: app, xtid, xuniq, xtrack, pre_xtrack.
     */
    private String trackPath(String xtid, String xtrack, String _preXtrack) {
        return p.a("/p/track?_app={0}&_xtid={1}&_xuniq={2}&_xtrack={3}&_pre_xtrack={4}", new String[]{this.appId, xtid, this.xuniq, xtrack, _preXtrack});
    }

    private String xtid() {
        return this.xtid;
    }

    /**
     * Starting again cancels the running task before a new one replaces it, so only one task stays
     * live.
     */
    public final void a() {
        this.xtid = this.host.s();
        if (this.task != null) {
            this.task.a();
        }
        this.task = new b_2(this.host.h());
        this.task.execute();
    }

    public final void a(String screenName) {
        // a() must be called first, since it sets xtid.
        if (this.xtid == null) {
            throw new IllegalStateException("tracking task is not started.");
        }
        String url = trackPath(xtid(), screenName, this.previousScreen);
        // The current screen becomes the _pre_xtrack value of the next call; previousScreen begins empty.
        this.previousScreen = screenName;
        // The screen name is still recorded when sending is disabled, so the chain of previous
        // screens stays intact.
        if (this.host.e()) {
            this.task.a(url);
        }
    }

    /**
     * Calling this before a() throws, because task is still null.
     */
    public final void b() {
        this.task.a();
        this.task = null;
        this.xtid = null;
    }
}
