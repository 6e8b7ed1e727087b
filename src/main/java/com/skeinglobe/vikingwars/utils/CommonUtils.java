package com.skeinglobe.vikingwars.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Locale;

public class CommonUtils
{
	private static final String TAG = "CommonUtils";

	/** Plays the raw sound; a sound that can't be played is skipped. */
	public static void playSplashSound(Context _kContext, int _iResId)
	{
		// MediaPlayer.create returns null when the resource cannot be opened or prepared.
		MediaPlayer kPlayer = MediaPlayer.create(_kContext, _iResId);
		if (kPlayer == null) {
			Log.d(TAG, "playSplashSound() no player for " + _iResId);
			return;
		}
		kPlayer.start();
	}

	/** Applies the device's language code, lower-cased, to the activity's resources. */
	public static void onChangedLanguageCode(Activity _kActivity)
	{
		// Lower-casing with Locale.ROOT keeps the result independent of the current locale's case
		// rules.
		String strLangCode = Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);
		Resources kResources = _kActivity.getResources();
		Configuration kConfig = kResources.getConfiguration();
		// Changes the activity's Resources, so resources loaded afterwards use the new locale;
		// views already inflated keep their text.
		kConfig.setLocale(new Locale(strLangCode));
		kResources.updateConfiguration(kConfig, kResources.getDisplayMetrics());
	}
}
