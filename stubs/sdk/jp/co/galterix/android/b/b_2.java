/*
 * Stand-in for the ad-tracking SDK's tracking task: once started, a worker sends each queued URL
 * to the server in order, until a() stops it.
 */
package jp.co.galterix.android.b;

import java.util.concurrent.LinkedBlockingQueue;

import jp.co.galterix.android.AdServer;

final class b_2 {
	private static final String STOP = new String();
	private final AdServer m_server;
	private final LinkedBlockingQueue<String> m_queue = new LinkedBlockingQueue<String>();

	b_2(AdServer server) {
		m_server = server;
	}

	void execute(Void... params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String url = m_queue.take(); url != STOP; url = m_queue.take()) {
						m_server.send(url);
					}
				} catch (InterruptedException e) {
				}
			}
		}).start();
	}

	/** queues a URL */
	void a(String url) { m_queue.add(url); }

	/** stops the task; what was queued before is still sent */
	void a() { m_queue.add(STOP); }
}
