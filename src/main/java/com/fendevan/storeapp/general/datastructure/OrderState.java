/*
 * Lists the states an order can take and converts them to and from ints and text. parse(int) uses
 * declaration position, so reordering or inserting constants changes what stored numbers mean.
 * toString writes the two refund states with hyphens, and parse(String) accepts exactly those
 * forms, so each constant's toString text parses back to the same constant.
 */
package com.fendevan.storeapp.general.datastructure;

public enum OrderState {
	Requested,
	Accepted,
	Canceled,
	Done,
	Opened,
	Telephone,
	FaxApproved,
	IVRApproved,
	Delay,
	NotDecided,
	Reject,
	Join,
	TimeOut,
	GroupBuyCancel,
	GroupBuyDone,
	GroupBuySent,
	Deliver_OK,
	InStore_OK,
	CDRefund_Process,
	CDRefund_Done,
	ATMPaid,
	IBONPaid,
	CDPaid,
	ATMProcess,
	IBONProcess,
	Shortage,
	Reserved,
	NoShow,
	Tension;
	
	/**
	 * Indexes values() by declaration position, e.g. 0 gives Requested and 3 gives Done. Any index
	 * outside 0 to 28 throws inside the try and falls back to Requested.
	 */
	public static OrderState parse(int i)
	{
		try
		{
			return OrderState.values()[i];
		}
		catch (Exception e) {
			return OrderState.Requested;
		}
	}

	/**
	 * Matches case-insensitively but without trimming, so surrounding spaces prevent a match.
	 * Null, empty or unmatched text all give Requested, the same result as the real Requested
	 * state. The underscore spellings CDRefund_Process and CDRefund_Done also fall through to
	 * Requested, because only the hyphenated forms are checked.
	 */
	public static OrderState parse(String theState)
	{
		if (theState == null || theState.length() == 0)
			return Requested;

		if (theState.equalsIgnoreCase(Requested.name()))
			return Requested;
		else if (theState.equalsIgnoreCase(Accepted.name()))
			return Accepted;
		else if (theState.equalsIgnoreCase(Canceled.name()))
			return Canceled;
		else if (theState.equalsIgnoreCase(Done.name()))
			return Done;
		else if (theState.equalsIgnoreCase(Opened.name()))
			return Opened;
		else if (theState.equalsIgnoreCase(Telephone.name()))
			return Telephone;
		else if (theState.equalsIgnoreCase(FaxApproved.name()))
			return FaxApproved;
		else if (theState.equalsIgnoreCase(IVRApproved.name()))
			return IVRApproved;
		else if (theState.equalsIgnoreCase(Delay.name()))
			return Delay;
		else if (theState.equalsIgnoreCase(Join.name()))
			return Join;
		else if (theState.equalsIgnoreCase(NotDecided.name()))
			return NotDecided;
		else if (theState.equalsIgnoreCase(TimeOut.name()))
			return TimeOut;
		else if (theState.equalsIgnoreCase(GroupBuySent.name()))
			return GroupBuySent;
		else if (theState.equalsIgnoreCase(GroupBuyDone.name()))
			return GroupBuyDone;
		else if (theState.equalsIgnoreCase(GroupBuyCancel.name()))
			return GroupBuyCancel;
		else if (theState.equalsIgnoreCase(Reject.name()))
			return Reject;
		else if (theState.equalsIgnoreCase(Deliver_OK.name()))
			return Deliver_OK;
		else if (theState.equalsIgnoreCase(InStore_OK.name()))
			return InStore_OK;
		else if (theState.equalsIgnoreCase("CDRefund-Process"))
			return CDRefund_Process;
		else if (theState.equalsIgnoreCase("CDRefund-Done"))
			return CDRefund_Done;
		else if (theState.equalsIgnoreCase(ATMPaid.name()))
			return ATMPaid;
		else if (theState.equalsIgnoreCase(IBONPaid.name()))
			return IBONPaid;
		else if (theState.equalsIgnoreCase(CDPaid.name()))
			return CDPaid;
		else if (theState.equalsIgnoreCase(ATMProcess.name()))
			return ATMProcess;
		else if (theState.equalsIgnoreCase(IBONProcess.name()))
			return IBONProcess;
		else if (theState.equalsIgnoreCase(Shortage.name()))
			return Shortage;
		else if (theState.equalsIgnoreCase(Reserved.name()))
			return Reserved;
		else if (theState.equalsIgnoreCase(NoShow.name()))
			return NoShow;
		else if (theState.equalsIgnoreCase(Tension.name()))
			return Tension;

		return OrderState.Requested;
	}
	
	/**
	 * Changes the text only for the two refund states, to the hyphenated forms parse(String)
	 * expects. Code that needs the Java identifier should call name().
	 */
	@Override
	public String toString()
	{
		switch (this)
		{
		case CDRefund_Process:
			return "CDRefund-Process";
		case CDRefund_Done:
			return "CDRefund-Done";
		default:
			return name();
		}
	}
}
