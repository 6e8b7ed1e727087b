package com.skeinglobe.vikingwars.main;

/**
 * One purchase asked for by the game: the item, its param, and for a gift the receiver.
 */
public class BillingInfo
{
	private final int m_iGid;
	private final String m_strParam;
	private final boolean m_bIsGift;
	private final int m_iReceiverUID;

	/**
	 * A plain purchase with an empty param.
	 */
	public BillingInfo(int _iGid)
	{
		this(_iGid, "");
	}

	public BillingInfo(int _iGid, String _strParam)
	{
		m_iGid = _iGid;
		m_strParam = _strParam;
		m_bIsGift = false;
		// 0 for a non-gift; buyMobageShopItem reads the receiver only when isGift() is true.
		m_iReceiverUID = 0;
	}

	/** A gift; the middle value is not used. */
	public BillingInfo(int _iGid, int _iReserved, int _iReceiverUID)
	{
		m_iGid = _iGid;
		// A gift has no param of its own; the receiver UID is sent in its place when the purchase
		// is made.
		m_strParam = "";
		m_bIsGift = true;
		m_iReceiverUID = _iReceiverUID;
	}

	public int getGid() { return m_iGid; }
	public String getParam() { return m_strParam; }
	public boolean isGift() { return m_bIsGift; }
	public int getReceiverUID() { return m_iReceiverUID; }
}
