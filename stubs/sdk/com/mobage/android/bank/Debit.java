/*
 * Stand-in for the Mobage SDK's bank: the user's coin balance and the payment dialog that
 * continues a transaction. The dialog answers unpaid (cancel) unless a test's own call to
 * setUserPays(true) says the user pays; a service error (Mobage.setServiceError) answers error.
 */
package com.mobage.android.bank;

import com.mobage.android.Error;
import com.mobage.android.Mobage;

import java.util.ArrayList;
import java.util.List;

public final class Debit {
	public interface OnProcessTransactionWithDialogComplete {
		void onSuccess(Transaction transaction);
		void onCancel();
		void onError(Error error);
	}

	public interface OnGetBalanceComplete {
		void onSuccess(int balance);
		void onError(Error error);
	}

	public static class Transaction {
		private final String m_id;
		private final long m_time = System.currentTimeMillis();

		Transaction(String id) {
			m_id = id;
		}

		public String getId() { return m_id; }
		public String getState() { return "closed"; }
		public long getPublished() { return m_time; }
		public long getUpdated() { return m_time; }
		public String getComment() { return ""; }
	}

	/** the transaction ids the dialog was shown for */
	public static final List<String> ms_continued = new ArrayList<String>();
	private static boolean ms_bUserPays = false;
	private static int ms_balance = 0;

	public static void continueTransaction(final String transactionId, final OnProcessTransactionWithDialogComplete listener) {
		ms_continued.add(transactionId);
		Mobage.answer(listener::onError, () -> {
			if (ms_bUserPays) {
				listener.onSuccess(new Transaction(transactionId));
			} else {
				listener.onCancel();
			}
		});
	}

	public static void getBalance(final OnGetBalanceComplete listener) {
		Mobage.answer(listener::onError, () -> listener.onSuccess(ms_balance));
	}

	/** Only a test's own call says that the user pays in the payment dialog. */
	public static void setUserPays(boolean pays) { ms_bUserPays = pays; }

	/** The signed-in user's balance, as the service holds it. */
	public static void setBalance(int balance) { ms_balance = balance; }
}
