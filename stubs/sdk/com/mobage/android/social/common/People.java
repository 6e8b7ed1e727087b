/*
 * Stand-in for the Mobage SDK's people service: the signed-in user and that user's friends,
 * handed back in pages. The friends are the service's data, set by a test or the start run.
 */
package com.mobage.android.social.common;

import com.mobage.android.Error;
import com.mobage.android.Mobage;
import com.mobage.android.social.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class People {
	public interface OnGetUserComplete {
		void onSuccess(User user);
		void onError(Error error);
	}

	public interface OnGetUsersComplete {
		/** users from the start asked for, and how many friends there are in all */
		void onSuccess(ArrayList<User> users, int total);
		void onError(Error error);
	}

	private static final List<User> ms_friends = new ArrayList<User>();

	public static void getCurrentUser(User.Field[] fields, final OnGetUserComplete listener) {
		Mobage.answer(listener::onError, () -> listener.onSuccess(Mobage.getCurrentUser()));
	}

	public static void getFriends(User.Field[] fields, final int start, final int count, final OnGetUsersComplete listener) {
		Mobage.answer(listener::onError, () -> {
			int end = Math.min(ms_friends.size(), start + count);
			listener.onSuccess(new ArrayList<User>(ms_friends.subList(Math.min(start, end), end)), ms_friends.size());
		});
	}

	/** The signed-in user's friends, as the service holds them. */
	public static void setFriends(User... friends) {
		ms_friends.clear();
		ms_friends.addAll(Arrays.asList(friends));
	}
}
