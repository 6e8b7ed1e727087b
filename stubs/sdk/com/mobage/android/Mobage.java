/*
 * Stand-in for the Mobage SDK (a sign-in, social and billing service that is not served here).
 * It keeps the signed-in user and the listeners as plain state and posts every listener event to
 * the main looper. The user's own acts (signIn, cancelLogin, failLogin) and a failing service
 * (setServiceError) are static calls that only a test or the start run makes.
 */
package com.mobage.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mobage.android.social.User;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Mobage {
	public enum ServerMode { SANDBOX, PRODUCTION }

	public enum Region { JP, KR }

	public interface PlatformListener {
		void onLoginRequired();
		void onLoginComplete(String userId);
		void onSplashComplete();
		void onLoginError(Error error);
		void onLoginCancel();
	}

	/** region, server mode, consumer key, consumer secret and app id given to initialize() */
	public static String[] ms_initialized = null;
	/** each lifecycle call as "onStart:ActivityName" */
	public static final List<String> ms_lifecycle = new ArrayList<String>();
	public static boolean ms_bLoginDialogShown = false;
	public static boolean ms_bSplashShown = false;

	private static final List<PlatformListener> ms_listeners = new ArrayList<PlatformListener>();
	private static User ms_user = null;
	private static Error ms_serviceError = null;

	public static void initialize(Region region, ServerMode serverMode, String consumerKey, String consumerSecret, String appId, Activity activity) {
		ms_initialized = new String[] { region.name(), serverMode.name(), consumerKey, consumerSecret, appId };
		ms_bSplashShown = true;
	}

	public static void checkLoginStatus() {
		post(new Runnable() {
			@Override
			public void run() {
				for (PlatformListener listener : listeners()) {
					listener.onSplashComplete();
				}
				if (ms_user != null) {
					notifyLoginComplete();
				} else {
					notifyLoginRequired();
				}
			}
		});
	}

	public static void showLoginDialog() { ms_bLoginDialogShown = true; }

	public static void hideSplashScreen() { ms_bSplashShown = false; }

	public static void addPlatformListener(Activity activity, PlatformListener listener) {
		if (!ms_listeners.contains(listener)) {
			ms_listeners.add(listener);
		}
	}

	public static void removePlatformListener(Activity activity, PlatformListener listener) {
		ms_listeners.remove(listener);
	}

	/** Signs the user out; the listeners then hear that a login is required. */
	public static void logout() {
		ms_user = null;
		post(new Runnable() {
			@Override
			public void run() { notifyLoginRequired(); }
		});
	}

	public static void onCreate(Activity activity) { lifecycle("onCreate", activity); }
	public static void onStart(Activity activity) { lifecycle("onStart", activity); }
	public static void onResume(Activity activity) { lifecycle("onResume", activity); }
	public static void onPause(Activity activity) { lifecycle("onPause", activity); }
	public static void onStop(Activity activity) { lifecycle("onStop", activity); }
	public static void onRestart(Activity activity) { lifecycle("onRestart", activity); }
	public static void onDestroy(Activity activity) { lifecycle("onDestroy", activity); }

	private static void lifecycle(String step, Activity activity) {
		ms_lifecycle.add(step + ":" + activity.getClass().getSimpleName());
	}

	// ---- the user's acts and the service's state -----------------------------------------

	/** The user signs in on the login dialog. */
	public static void signIn(User user) {
		ms_user = user;
		ms_bLoginDialogShown = false;
		post(new Runnable() {
			@Override
			public void run() { notifyLoginComplete(); }
		});
	}

	public static void cancelLogin() {
		ms_bLoginDialogShown = false;
		post(new Runnable() {
			@Override
			public void run() {
				for (PlatformListener listener : listeners()) {
					listener.onLoginCancel();
				}
			}
		});
	}

	public static void failLogin(final Error error) {
		ms_bLoginDialogShown = false;
		post(new Runnable() {
			@Override
			public void run() {
				for (PlatformListener listener : listeners()) {
					listener.onLoginError(error);
				}
			}
		});
	}

	/** While set, every query to the service answers with this error. */
	public static void setServiceError(Error error) { ms_serviceError = error; }

	public static Error getServiceError() { return ms_serviceError; }

	public static User getCurrentUser() { return ms_user; }

	/** Runs the task on the main looper, where the service's answers arrive. */
	public static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	/** Answers on the main looper: with the query's error where there is one, else with the answer. */
	public static void answer(final Consumer<Error> onError, final Runnable onAnswer) {
		post(new Runnable() {
			@Override
			public void run() {
				Error error = queryError();
				if (error != null) {
					onError.accept(error);
				} else {
					onAnswer.run();
				}
			}
		});
	}

	/** The service's error, or "not signed in" where no user is signed in; null when neither. */
	public static Error queryError() {
		if (ms_serviceError != null) {
			return ms_serviceError;
		}
		return ms_user == null ? new Error(401, "not signed in") : null;
	}

	private static void notifyLoginComplete() {
		for (PlatformListener listener : listeners()) {
			listener.onLoginComplete(ms_user.getId());
		}
	}

	private static void notifyLoginRequired() {
		for (PlatformListener listener : listeners()) {
			listener.onLoginRequired();
		}
	}

	private static List<PlatformListener> listeners() {
		return new ArrayList<PlatformListener>(ms_listeners);
	}
}
