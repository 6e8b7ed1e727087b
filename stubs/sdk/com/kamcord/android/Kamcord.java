/*
 * Stand-in for the Kamcord recording SDK (not served here). It keeps the key, secret and app
 * name, the share targets, the NicoNico credentials and description, the device white and black
 * lists (checked against Build.MODEL), whether it records, the default title, the last view it
 * showed, and the frames drawn while recording.
 */
package com.kamcord.android;

import android.app.Activity;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public final class Kamcord {
	public static Activity ms_activity = null;
	public static String ms_devKey = null;
	public static String ms_devSecret = null;
	public static String ms_appName = null;
	public static int[] ms_shareTargets = null;
	public static String ms_nicoNicoKey = null;
	public static String ms_nicoNicoSecret = null;
	public static String ms_nicoNicoDescription = null;
	public static String ms_videoTitle = null;
	public static String ms_lastView = null;
	public static boolean ms_bRecording = false;
	public static int ms_framesRecorded = 0;

	private static boolean ms_bWhitelistAll = false;
	private static final Set<String> ms_whitelist = new HashSet<String>();
	private static boolean ms_bInDraw = false;

	public static void initActivity(Activity activity) { ms_activity = activity; }

	public static void initKeyAndSecret(String devKey, String devSecret, String appName) {
		ms_devKey = devKey;
		ms_devSecret = devSecret;
		ms_appName = appName;
	}

	public static boolean isEnabled() {
		return ms_activity != null && ms_devKey != null && ms_devSecret != null;
	}

	public static boolean isWhitelisted() {
		return ms_bWhitelistAll || ms_whitelist.contains(Build.MODEL);
	}

	public static void whitelistAll() { ms_bWhitelistAll = true; }

	public static void blacklistAll() {
		ms_bWhitelistAll = false;
		ms_whitelist.clear();
	}

	public static void whitelistDevice(String model) { ms_whitelist.add(model); }

	public static void setShareTargets(int[] targets) { ms_shareTargets = targets; }

	public static void setNicoNicoDeveloperCredentials(String key, String secret) {
		ms_nicoNicoKey = key;
		ms_nicoNicoSecret = secret;
	}

	public static void setDefaultNicoNicoDescription(String description) { ms_nicoNicoDescription = description; }

	public static void setDefaultVideoTitle(String title) { ms_videoTitle = title; }

	public static void startRecording() {
		if (isEnabled() && isWhitelisted()) {
			ms_bRecording = true;
		}
	}

	public static void stopRecording() { ms_bRecording = false; }

	public static void beginDraw() { ms_bInDraw = true; }

	public static void endDraw() {
		if (ms_bInDraw && ms_bRecording) {
			ms_framesRecorded++;
		}
		ms_bInDraw = false;
	}

	public static void showView() { ms_lastView = "share"; }

	public static void showWatchView() { ms_lastView = "watch"; }
}
