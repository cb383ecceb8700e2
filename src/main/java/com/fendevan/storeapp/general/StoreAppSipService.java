/*
 * Builds the XML payload strings for orders, order responses, group invites and acknowledgements,
 * group messages, coupon queries and questionnaire replies. Every payload has a DmtXml root that
 * starts with DmtVersion and Destination. Some payloads are built by string concatenation:
 * getHeaderXML opens the root, the string overloads of generateFmTag and generateMListTag add user
 * blocks, and the caller closes the root. Others are streamed through an XmlPullParser
 * XmlSerializer: addHeaderXML writes the header and the serializer overloads write the same user
 * blocks. getProxySipDestination picks the destination name from the order type, and
 * StoreAppConfig.getSipURL turns that name into a full URL. The only shared state is a pair of
 * lazily created proxy user objects; each generator also logs its output in debug builds.
 */
package com.fendevan.storeapp.general;

import android.util.Log;

import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.GroupInviteInfo;
import com.fendevan.storeapp.general.datastructure.GroupMessage;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppQuestionnaire;
import com.fendevan.storeapp.general.datastructure.StoreAppTopic;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class StoreAppSipService {

	private static final String TAG = "StoreAppSipService";
	/**
	 * Created on the first call to getOrderProxy and returned by every later call, so all callers
	 * share one instance and any change one caller makes is seen by the rest.
	 */
	private static StoreAppGeneralUserInfo orderProxy = null;
	private static StoreAppGeneralUserInfo bookingProxy = null;
	/**
	 * Only the getHeaderXML builders prepend this declaration. The serializer-based generators get
	 * their declaration from startDocument instead.
	 */
	static final String HEAD_TITLE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>";
	/**
	 * Destination names written into the Destination header element and passed to
	 * StoreAppConfig.getSipURL. getProxySipDestination maps order types onto five of them,
	 * getGroupActionSipURL and the group builders use inviteproxy, and the coupon query uses
	 * ticketproxy.
	 */
	public static final String faxproxy = "faxproxy";
	public static final String phoneproxy = "phoneproxy";
	public static final String emailproxy = "emailproxy";
	public static final String bookingproxy = "bookingproxy";
	public static final String orderproxy = "orderproxy";
	public static final String ticketproxy = "ticketproxy";
	public static final String inventoryproxy = "inventoryproxy";
	public static final String inviteproxy = "inviteproxy";

	/**
	 * Returns the shared user that stands for the order proxy. On the first call it names the user
	 * orderproxy and adds that same name to its sync accounts, so a generateFmTag or Syc tag built
	 * from it carries orderproxy. Later calls return the same object unchanged.
	 */
	public static StoreAppGeneralUserInfo getOrderProxy() {
		if (orderProxy == null) {
			orderProxy = new StoreAppGeneralUserInfo();
			orderProxy.strName = orderproxy;
			orderProxy.hsSipAccountForSync.add(orderproxy);
		}
		return orderProxy;
	}
	
	/**
	 * Same lazy pattern as getOrderProxy, built around the bookingproxy name. It is kept separate
	 * so the two proxies never share a sync set.
	 */
	public static StoreAppGeneralUserInfo getBookingProxy() {
		if (bookingProxy == null) {
			bookingProxy = new StoreAppGeneralUserInfo();
			bookingProxy.strName = bookingproxy;
			bookingProxy.hsSipAccountForSync.add(bookingproxy);
		}
		return bookingProxy;
	}

	/**
	 * Replaces the five XML special characters with entities for the string builders, which add
	 * text without a serializer. The ampersand must be replaced first; otherwise the ampersands of
	 * the entities added later would be escaped again. For example, Tom & "Jo" becomes Tom &amp;
	 * &quot;Jo&quot;. A null input is returned as null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Starts a payload as a StringBuilder holding the declaration, the opening DmtXml tag,
	 * DmtVersion and Destination. The root is left open, so the caller must append its body and
	 * then </DmtXml>. Neither argument is escaped.
	 */
	private static StringBuilder getHeaderXML(String dest, String version) {
		StringBuilder sb = new StringBuilder();
		sb.append(HEAD_TITLE)
				.append("<DmtXml><DmtVersion>").append(version).append("</DmtVersion>")
				.append("<Destination>").append(dest).append("</Destination>");
		return sb;
	}
	
	/**
	 * Same as the two-argument form, with the version fixed to StoreAppConfig.DMT_VERSION. The
	 * coupon and questionnaire builders instead pass "3.0" explicitly.
	 */
	private static StringBuilder getHeaderXML(String dest) {
		StringBuilder sb = new StringBuilder();
		sb.append(HEAD_TITLE)
				.append("<DmtXml><DmtVersion>").append(StoreAppConfig.DMT_VERSION).append("</DmtVersion>")
				.append("<Destination>").append(dest).append("</Destination>");
		return sb;
	}
	
	/**
	 * Serializer counterpart of getHeaderXML. The caller must already have opened the DmtXml tag,
	 * because this method writes only the DmtVersion and Destination children and closes neither
	 * the root nor the document.
	 */
	private static void addHeaderXML(XmlSerializer xmlSerializer, String dest) throws IOException {
		xmlSerializer.startTag("", StoreAppCustomInfo.eDMTXMLHEADER.DmtVersion.name());
		xmlSerializer.text(StoreAppConfig.DMT_VERSION);
		xmlSerializer.endTag("", StoreAppCustomInfo.eDMTXMLHEADER.DmtVersion.name());
		xmlSerializer.startTag("", StoreAppCustomInfo.eDMTXMLHEADER.Destination.name());
		xmlSerializer.text(dest);
		xmlSerializer.endTag("", StoreAppCustomInfo.eDMTXMLHEADER.Destination.name());
	}

	/**
	 * Streams a reply to an order: header, identifiers, owner and store data, the Fm and MList
	 * blocks, booking info, prices, payment, shipping state and booking type. Every tag is opened
	 * and closed in strict nesting order, since XmlSerializer requires each endTag to match the
	 * innermost open tag.
	 */
	public static String generateOrderResponseXml(StoreAppOrder order) {
		// Read once so that TimeStamp, both sequence numbers and the fallback DueTime all carry
		// the same instant.
		String strTime = StoreAppUtils.getNowDateTimeStringDash();
		StringWriter writer = new StringWriter();
		try {
			// A new serializer is created for each call and writes into a local StringWriter, so
			// separate calls share no output buffer.
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
			xmlSerializer.setOutput(writer);
			// Start Document
			xmlSerializer.startDocument("UTF-8", true);
			
			xmlSerializer.startTag("", StoreAppCustomInfo.eDMTXMLHEADER.DmtXml.name());
			// The reply is addressed to the primary SIP account of the user the order came from,
			// not to a proxy name.
			addHeaderXML(xmlSerializer, order.mOrderFrom.getPrimarySipAccount());
	
			// Open tag <OrderResponse>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.OrderResponse.name());
	
			// orderid
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.OrderID.name());
			xmlSerializer.text(order.orderId);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.OrderID.name());
	
			// mobileweb
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.MobileOrWEB.name());
			xmlSerializer.text(order.mobileOrWeb.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.MobileOrWEB.name());
	
			// timestamp
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.TimeStamp.name());
			xmlSerializer.text(strTime);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.TimeStamp.name());
	
			// sequence number of reply order
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.SequenceNumberFromOrder.name());
			// Both sequence number elements reuse the timestamp string, so they match each other
			// and the TimeStamp element in every reply.
			xmlSerializer.text(strTime);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.SequenceNumberFromOrder.name());
	
			// sequence number of respond order
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.SequenceNumber.name());
			xmlSerializer.text(strTime);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.SequenceNumber.name());
			
			// Owner phone and receiver gender are written only when a receiver is attached.
			// Without one, both elements are left out rather than written empty.
			if (order.mReceiver != null) {
				//owner phone number
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.OwnerPhoneNumber.name());
				xmlSerializer.text(order.mReceiver.getPrimaryPhone());
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.OwnerPhoneNumber.name());
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiverGender.name());
				// The gender is sent as its enum ordinal, for example 0 for the first constant, so
				// reordering that enum changes the value on the wire.
				xmlSerializer.text(String.valueOf(order.mReceiver.eGender.ordinal()));
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiverGender.name());
			}
			
			// store name
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.StoreName.name());
			xmlSerializer.text(order.strStoreName);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.StoreName.name());
			
			//order state
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.OrderState.name());
			xmlSerializer.text(order.orderState.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.OrderState.name());
			
			// Fm tag
			generateFmTag(xmlSerializer, order.mOrderFrom);
			//MList tag
			generateMListTag(xmlSerializer, order.alOrderDest);
			addBookingInfoTags(xmlSerializer, order);

			// due time
			xmlSerializer.startTag("", StoreAppCustomInfo.eV50ORDERRESPONSETAGS.DueTime.name());
			// With no due date set, DueTime falls back to the same generation timestamp used
			// above.
			if (order.cDueDate == null) {
				xmlSerializer.text(strTime);
			} else {
				xmlSerializer.text(StoreAppUtils.getDateTimeStringDash(order.cDueDate));
			}
			xmlSerializer.endTag("", StoreAppCustomInfo.eV50ORDERRESPONSETAGS.DueTime.name());
			
			// bonus
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.BonusIssued.name());
			// The bonus is written through intValue, so the element always holds a whole number.
			xmlSerializer.text(String.valueOf(order.pointGet.intValue()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.BonusIssued.name());
			
			//item count
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.ItemCount.name());
			xmlSerializer.text(String.valueOf(order.itemCount));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.ItemCount.name());

			//discount
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.DiscountAmount.name());
			xmlSerializer.text(String.valueOf(order.getTotalDiscount()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.DiscountAmount.name());

			//regular consumed
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.RegularConsumed.name());
			// RegularConsumed and TravelConsumed are always the constant 0 in a reply.
			xmlSerializer.text("0");
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.RegularConsumed.name());
			//travel consumed
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.TravelConsumed.name());
			xmlSerializer.text("0");
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.TravelConsumed.name());

			//total price
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.TotalPrice.name());
			// TotalPrice holds the subtotal and FinalPrice the order total, each written with
			// String.valueOf of whatever numeric type the order returns.
			xmlSerializer.text(String.valueOf(order.getOrderSubTotal()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.TotalPrice.name());
			//final price
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.FinalPrice.name());
			xmlSerializer.text(String.valueOf(order.getOrderTotal()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.FinalPrice.name());

			//payment
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.PG.name());
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.PS.name());
			xmlSerializer.text(order.paymentState.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.PS.name());
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.PC.name());
			xmlSerializer.text(String.valueOf(order.dPayFee));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.PC.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.PG.name());

			//shipstate
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.ShipState.name());
			xmlSerializer.text(order.eShippingStatus.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.ShipState.name());
			
			//order booking type
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderBookingType.name());
			// A missing booking type is reported as OnlyOrder, so the element is never empty.
			if (order.eOrderBookingType != null) {
				xmlSerializer.text(order.eOrderBookingType.name());
			} else {
				xmlSerializer.text(EnumOrderBookingType.OnlyOrder.name());
			}
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderBookingType.name());
			
			// End tag <OrderResponse>
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERRESPONSETAGS.OrderResponse.name());
			//close header tag
			xmlSerializer.endTag("", StoreAppCustomInfo.eDMTXMLHEADER.DmtXml.name());
			
			// End Document
			xmlSerializer.endDocument();
			
			if (BuildConfigWrapper.inDebug()) {
				Log.d(TAG, "generateOrderResponseXml:\t"+writer.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	
	/**
	 * Combines the destination name chosen by getProxySipDestination with StoreAppConfig.getSipURL
	 * to form the full address of the proxy for this order.
	 */
	public static String getFullProxySipUrl(StoreAppOrder order) {
		return StoreAppConfig.getSipURL(getProxySipDestination(order));
	}
	
	/**
	 * Maps the order type to a proxy name. For example, an App order goes to orderproxy and an
	 * Email order to emailproxy.
	 */
	public static String getProxySipDestination(StoreAppOrder order) {
		switch (order.orderType) {
		case Phone:
			return phoneproxy;
		case Email:
			return emailproxy;
		case App:
			return orderproxy;
		case Ticket:
			return ticketproxy;
		// Fax shares the default branch, so Fax_IVR and any other type not listed also route to
		// faxproxy.
		case Fax:
		default:
			return faxproxy;
		}
	}
	
	/**
	 * Group invites, acknowledgements and messages all go to the invite proxy URL.
	 */
	public static String getGroupActionSipURL() {
		return StoreAppConfig.getSipURL(inviteproxy);
	}

	/**
	 * Builds a group-buy invite as a string: header to inviteproxy, group reference and store
	 * data, the group master as Fm, the delivery and receipt details, an optional Syc tag, and the
	 * member list as MList. The order's mGroupInviteInfo and its receiver and master must be
	 * non-null, because they are dereferenced without checks.
	 */
	public static String generateGroupInviteXML(StoreAppOrder order) {
		StringBuilder sb = getHeaderXML(inviteproxy);
		GroupInviteInfo mGroupInviteInfo = order.mGroupInviteInfo;
		// GroupRefId and StoreId are added unescaped, and the restricted menu items are joined
		// with commas into one MenuItem text.
		sb.append("<GroupInvite>")
			.append("<Type>Invite</Type>")
			.append("<GroupRefId>").append(mGroupInviteInfo.strParentOrderId).append("</GroupRefId>")
			.append("<StoreId>").append(mGroupInviteInfo.strStoreId).append("</StoreId>")
			.append("<StoreName>").append(mGroupInviteInfo.strStoreName != null ? StoreAppUtils.StrReplacedXMLTagChar(mGroupInviteInfo.strStoreName) : "").append("</StoreName>")
			.append("<TimeStamp>").append(StoreAppUtils.getDateTimeStringDash(mGroupInviteInfo.cTimeStamp)).append("</TimeStamp>")
			.append("<Expiration>").append(StoreAppUtils.getDateTimeStringDash(mGroupInviteInfo.cExpiration)).append("</Expiration>")
			.append("<TitleMessage>").append(mGroupInviteInfo.strTitleMessage != null ? StoreAppUtils.StrReplacedXMLTagChar(mGroupInviteInfo.strTitleMessage) : "").append("</TitleMessage>")
			.append("<MenuItem>").append(StoreAppUtils.ArrayListToDelimiterString(order.mGroupInviteInfo.alRestrictedItems, ",")).append("</MenuItem>");
		// The group master is written as the sender block, using the string overload.
		sb.append(generateFmTag(mGroupInviteInfo.mGroupMasterInfo));

		// The delivery type uses its own forOrderXmlString form, while the receiver's address,
		// name and phone are escaped with escapeXml.
		sb.append("<DeliverType>").append(mGroupInviteInfo.eDeliverType.forOrderXmlString()).append("</DeliverType>")
			.append("<ShippingAddress>").append(escapeXml(mGroupInviteInfo.mReceiver.getAddress().getAddress())).append("</ShippingAddress>")
			.append("<Receiver>").append(escapeXml(mGroupInviteInfo.mReceiver.strName)).append("</Receiver>")
			.append("<ReceiverPhone>").append(escapeXml(mGroupInviteInfo.mReceiver.getPrimaryPhone())).append("</ReceiverPhone>")
			.append("<DueTime>").append(StoreAppUtils.getDateTimeStringDash(mGroupInviteInfo.cDueTime)).append("</DueTime>")
			.append("<ReceiptName>").append(escapeXml(order.receiptName)).append("</ReceiptName>")
			.append("<ReceiptType>").append(order.receiptType.ordinal()).append("</ReceiptType>")
			.append("<UidOnReceipt>").append(escapeXml(order.uidOnReceipt)).append("</UidOnReceipt>")
			.append("<StoreTP>").append(order.mGroupInviteInfo.eStoreType.name()).append("</StoreTP>")
			.append("<StoreRg>").append(order.mGroupInviteInfo.eStoreDataType.ordinal()).append("</StoreRg>");
		
		//--- append sync tag
		if (order.mGroupInviteInfo.mGroupMasterInfo.hsSipAccountForSync.size() > 0) {
			sb.append("<Syc>").append(order.mGroupInviteInfo.mGroupMasterInfo.hsSipAccountForSync.iterator().next()).append("</Syc>");
		}
		//--- append member list
		ArrayList<StoreAppGeneralUserInfo> al = new ArrayList<StoreAppGeneralUserInfo>();
		al.addAll(mGroupInviteInfo.alMembers);
		sb.append(generateMListTag(al));

		// Closes both the GroupInvite body and the DmtXml root that getHeaderXML left open.
		sb.append("</GroupInvite>").append("</DmtXml>");
		
		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "generateGroupInviteXML:\t" + sb.toString());
		}
		
		return sb.toString();
	}

	/**
	 * Builds the sender block as a string, with children in this order: gmail, one eid per
	 * non-empty email, fid, mid, n, then one s per non-empty SIP account. Empty contact values
	 * produce no element, so a user with only a name yields <Fm><n>name</n></Fm>.
	 */
	public static String generateFmTag(StoreAppGeneralUserInfo user) {
		StringBuilder sb = new StringBuilder("<Fm>");

		//gmail
		if (user.getContactMethod(EnumContactMethod.GMAIL).length() > 0)
			sb.append("<gmail>").append(escapeXml(user.getContactMethod(EnumContactMethod.GMAIL))).append("</gmail>");

		// Email
		for (String e : user.getAllEmail()) 
			if (e.length() > 0)
				sb.append("<eid>").append(escapeXml(e)).append("</eid>");
		
		//fb id
		if (user.getContactMethod(EnumContactMethod.FB).length() > 0)
			sb.append("<fid>").append(escapeXml(user.getContactMethod(EnumContactMethod.FB))).append("</fid>");
		
		//mobile
		if (user.getContactMethod(EnumContactMethod.MOBILE).length() > 0)
			sb.append("<mid>").append(escapeXml(user.getContactMethod(EnumContactMethod.MOBILE))).append("</mid>");
		
		// Name
		if (user.strName.length() > 0)
			sb.append("<n>").append(escapeXml(user.strName)).append("</n>");
		else
			sb.append("<n>anonymous</n>");
		
		//Sip account
		for (String sipAccount : user.getAllSipAccount()) 
			if (sipAccount.length() > 0)
				sb.append("<s>").append(escapeXml(sipAccount)).append("</s>");

		sb.append("</Fm>");
		return sb.toString();
	}

	/**
	 * Serializer overload of the string version above, with the same child order and the same
	 * rules for skipping empty values and for the anonymous name. No escapeXml is applied here,
	 * since the serializer's text call does the escaping.
	 */
	public static void generateFmTag(XmlSerializer xmlSerializer, StoreAppGeneralUserInfo user) throws IOException {
		// <Fm>
		xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.Fm.name());
		
		//gmail
		if (user.getContactMethod(EnumContactMethod.GMAIL).length() > 0) {
			//<gmail>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.gmail.name());
			xmlSerializer.text(user.getContactMethod(EnumContactMethod.GMAIL));
			//</gmail>
			xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.gmail.name());
		}

		// Email
		for (String e : user.getAllEmail()) 
			//<eid>
			if (e.length() > 0) {
				xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.eid.name());
				xmlSerializer.text(e);
				//</eid>
				xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.eid.name());
			}
		
		//fb id
		if (user.getContactMethod(EnumContactMethod.FB).length() > 0) {
			//<fid>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.fid.name());
			xmlSerializer.text(user.getContactMethod(EnumContactMethod.FB));
			//</fid>
			xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.fid.name());
		}
		
		//mobile
		if (user.getContactMethod(EnumContactMethod.MOBILE).length() > 0) {
			//<mid>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.mid.name());
			xmlSerializer.text(user.getContactMethod(EnumContactMethod.MOBILE));
			//</mid>
			xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.mid.name());
		}
			
		// Name
		//<n>
		xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.n.name());
		if (user.strName.length() > 0)
			xmlSerializer.text(user.strName);
		else
			xmlSerializer.text("anonymous");
		//</n>
		xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.n.name());
		
		//Sip account
		for (String sipAccount : user.getAllSipAccount()) 
			if (sipAccount.length() > 0) {
				//<s>
				xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.s.name());
				xmlSerializer.text(sipAccount);
				//</s>
				xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.s.name());
			}

		// </Fm>
		xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.Fm.name());
	}

	/**
	 * Builds one member block as a string: a required n, then one s for each non-empty SIP
	 * account. A user whose only account is an empty string therefore gets an M holding just n.
	 */
	public static String generateMTag(StoreAppGeneralUserInfo user) {
		// <M><n>name</n><s>sip account</s></M>
		StringBuilder sb = new StringBuilder("<M>");

		// Name is required
		sb.append("<n>").append(user.strName.length() == 0 ? "團主的朋友" : StoreAppUtils.StrReplacedXMLTagChar(user.strName)).append("</n>");
		
		// Sip Account
		for (String sipAccount : user.getAllSipAccount()) { 
			if (sipAccount.length() > 0)
				sb.append("<s>").append(escapeXml(sipAccount)).append("</s>");
		}

		sb.append("</M>");
		return sb.toString();
	}

	/**
	 * Serializer overload of the string version above, with the same structure and the same filter
	 * on empty accounts.
	 */
	public static void generateMTag(XmlSerializer xmlSerializer, StoreAppGeneralUserInfo user) throws IOException {
		// <M><n>name</n><s>sip account</s></M>
		xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.M.name());
		
		//<n>
		xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.n.name());
		// Name is required
		if (user.strName.length() == 0) {
			// The placeholder here differs from the one the string overload writes, so the two
			// paths produce different text for an unnamed member.
			xmlSerializer.text("friend");
		} else {
			xmlSerializer.text(user.strName);
		}
		//</n>
		xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.n.name());

		// Sip Account
		for (String sipAccount : user.getAllSipAccount()) 
			if (sipAccount.length() > 0) {
				//<s>
				xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.s.name());
				xmlSerializer.text(sipAccount);
				//</s>
				xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.s.name());
			}

		xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.M.name());
	}

	/**
	 * Builds the recipient list as a string. A user with at least one SIP account, even an empty
	 * one, is written as a full M block. Other users are written as loose GNM, ENM, FNM and MNM
	 * elements placed straight inside MList, with no wrapper per user. A user with no SIP account
	 * and no contact values adds nothing, and an empty list yields <MList></MList>.
	 */
	public static String generateMListTag(ArrayList<StoreAppGeneralUserInfo> list) {
		StringBuilder sb = new StringBuilder("<MList>");
		for (StoreAppGeneralUserInfo user : list) {
			// Having any SIP account decides the branch: those users are reachable by account, so
			// their other contact methods are not sent.
			if (user.getAllSipAccount().size() > 0) {
				sb.append(generateMTag(user));
			} else {
				//gmail account
				if (user.getContactMethod(EnumContactMethod.GMAIL).length() > 0)
					sb.append("<GNM>").append(escapeXml(user.getContactMethod(EnumContactMethod.GMAIL))).append("</GNM>");
				// Email
				for (String e : user.getAllEmail()) 
					if (e.length() > 0)
						sb.append("<ENM>").append(escapeXml(e)).append("</ENM>");
				
				//fb id
				if (user.getContactMethod(EnumContactMethod.FB).length() > 0)
					sb.append("<FNM>").append(escapeXml(user.getContactMethod(EnumContactMethod.FB))).append("</FNM>");
				
				//mobile
				if (user.getContactMethod(EnumContactMethod.MOBILE).length() > 0)
					sb.append("<MNM>").append(escapeXml(user.getContactMethod(EnumContactMethod.MOBILE))).append("</MNM>");
			}
		}
		sb.append("</MList>");
		return sb.toString();
	}

	/**
	 * Serializer overload of the string version above, with the same branching: an M block for
	 * users with SIP accounts, loose contact elements for the others.
	 */
	public static void generateMListTag(XmlSerializer xmlSerializer, ArrayList<StoreAppGeneralUserInfo> list) throws IOException {
		//<MList>
		xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.MList.name());
		for (StoreAppGeneralUserInfo user : list) {
			if (user.getAllSipAccount().size() > 0) {
				generateMTag(xmlSerializer, user);
			} else {
				//gmail account
				if (user.getContactMethod(EnumContactMethod.GMAIL).length() > 0) {
					//<GNM>
					xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.GNM.name());
					xmlSerializer.text(user.getContactMethod(EnumContactMethod.GMAIL));
					//</GNM>
					xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.GNM.name());
				}
			
				for (String e : user.getAllEmail()) {
					if (e.length() > 0) {
						//<ENM>
						xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.ENM.name());
						xmlSerializer.text(e);
						//</ENM>
						xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.ENM.name());
					}
				}
				
				//fb id
				if (user.getContactMethod(EnumContactMethod.FB).length() > 0) {
					//<FNM>
					xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.FNM.name());
					xmlSerializer.text(user.getContactMethod(EnumContactMethod.FB));
					//</FNM>
					xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.FNM.name());
				}
				
				//mobile
				if (user.getContactMethod(EnumContactMethod.MOBILE).length() > 0) {
					//<MNM>
					xmlSerializer.startTag("", StoreAppCustomInfo.eV30FMTAGS.MNM.name());
					xmlSerializer.text(user.getContactMethod(EnumContactMethod.MOBILE));
					//</MNM>
					xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.MNM.name());
				}
			}
		}
		//</MList>
		xmlSerializer.endTag("", StoreAppCustomInfo.eV30FMTAGS.MList.name());
	}

	/**
	 * Builds a member's reply to a group invite: the sender block, the current time, the parent
	 * order id as GroupRefId, and the order state name as Status. mGroupInviteInfo must be
	 * non-null, because its member list is read directly.
	 */
	public static String generateGroupInviteAckXML(StoreAppOrder order) {
		StringBuilder sb = getHeaderXML(inviteproxy);
		sb.append("<GroupInviteAck>")
			.append(generateFmTag(order.mOrderFrom))
			.append("<TimeStamp>").append(StoreAppUtils.getNowDateTimeStringDash()).append("</TimeStamp>")
			.append("<GroupRefId>").append(order.parentOrderID).append("</GroupRefId>")
			.append("<Status>");
		sb.append(order.orderState.name());
		sb.append("</Status>");
		// The member list is passed straight through without a copy, unlike in
		// generateGroupInviteXML.
		sb.append(generateMListTag(order.mGroupInviteInfo.alMembers));
		sb.append("</GroupInviteAck>")
			.append("</DmtXml>");
		
		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "generateGroupInviteAck xml=\t" + sb.toString());
		}
		
		return sb.toString();
	}

	/**
	 * Builds a group chat message from the given sender, sent to inviteproxy, with the recipient
	 * list taken from the alReceiver argument rather than from the message. The message text is
	 * null-guarded and passes through StrReplacedXMLTagChar; the reference ids and the Receiver
	 * field are appended as they are.
	 */
	public static String generateGroupMessageXML(ArrayList<StoreAppGeneralUserInfo> alReceiver, GroupMessage message) {
		StringBuilder sb = getHeaderXML(inviteproxy);
		sb.append("<GroupMessage>")
			.append(generateFmTag(message.fromUserInfo))
			.append("<TimeStamp>").append(StoreAppUtils.getDateTimeStringDash(message.cTimeStamp)).append("</TimeStamp>")
			.append("<OrderRefId>").append(message.strParentOrderId).append("</OrderRefId>")
			.append("<MessageRefId>").append(message.MessageRefId).append("</MessageRefId>")
			.append("<Type>").append(message.Type.name()).append("</Type>")
			.append("<Receiver>").append(message.Receiver).append("</Receiver>")
			.append("<Message>").append(message.Message != null ? StoreAppUtils.StrReplacedXMLTagChar(message.Message) : "").append("</Message>");
		
		
		//--- append sync tag
		if (message.fromUserInfo.hsSipAccountForSync.size() > 0) {
			sb.append("<Syc>").append(message.fromUserInfo.hsSipAccountForSync.iterator().next()).append("</Syc>");
		}
		
		//--- append receiver list
		sb.append(generateMListTag(alReceiver));
		
		sb.append("</GroupMessage>").append("</DmtXml>");
		
		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "generateGroupMessageXML:\t"+sb.toString());
		}
		
		return sb.toString();
	}
	
	/**
	 * Streams a full order. In order, it writes the header to the order's own SIP destination, the
	 * identifiers and timestamps, the sender and recipient blocks, owner and store data, state and
	 * role, prices, receiver and receipt data, payment, shipping, coupons, emails, items,
	 * packages, booking info and a fixed-shape Ebooking section. Failures are handled the same way
	 * as in generateOrderResponseXml.
	 */
	public static String generateOrderXML(StoreAppOrder order) {
		// Uses the server-corrected clock. Its formatted value fills TimeStamp and SequenceNumber,
		// and the Calendar itself is the fallback for DueTime.
		Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
		String strTime = StoreAppUtils.getDateTimeStringDash(now);
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
			xmlSerializer.setOutput(writer);
			// Start Document
			xmlSerializer.startDocument("UTF-8", true);

			xmlSerializer.startTag("", StoreAppCustomInfo.eDMTXMLHEADER.DmtXml.name());
			addHeaderXML(xmlSerializer, order.strSipDestination);

			// These two formatters use the order's time zone and are applied only to the Ebooking
			// OrdDt and MealSec fields. Every other timestamp goes through
			// StoreAppUtils.getDateTimeStringDash.
			SimpleDateFormat orderDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat orderTimeFormatter = new SimpleDateFormat("HH:mm");
			orderDateFormatter.setTimeZone(order.getTimeZone());
			orderTimeFormatter.setTimeZone(order.getTimeZone());
			
			// Open tag <Order>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Order.name());

			// orderid
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderID.name());
			xmlSerializer.text(order.orderId);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderID.name());

			// mobileweb
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.MobileOrWEB.name());
			xmlSerializer.text(order.mobileOrWeb.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.MobileOrWEB.name());
			
			// timestamp
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.TimeStamp.name());
			xmlSerializer.text(strTime);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.TimeStamp.name());

			// sequence number
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.SequenceNumber.name());
			xmlSerializer.text(strTime);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.SequenceNumber.name());

			// Fm tag
			generateFmTag(xmlSerializer, order.mOrderFrom);
			//MList tag
			generateMListTag(xmlSerializer, order.alOrderDest);
			
			// ownernickname
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OwnerNickName.name());
			xmlSerializer.text(order.mOrderFrom.strName);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OwnerNickName.name());

			//ownerphone
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OwnerPhoneNumber.name());
			xmlSerializer.text(order.mOrderFrom.getPrimaryPhone());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OwnerPhoneNumber.name());

			//storeaname
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.StoreName.name());
			xmlSerializer.text(order.strStoreName);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.StoreName.name());

			// FaxIvrModel is written only for the two fax types: Fax writes the enum name, Fax_IVR
			// writes the literal Ivr, and every other type leaves the element out.
			if (order.orderType==EnumOrderType.Fax) {
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.FaxIvrModel.name());
				xmlSerializer.text(order.orderType.name());
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.FaxIvrModel.name());
			} else if (order.orderType==EnumOrderType.Fax_IVR) {
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.FaxIvrModel.name());
				xmlSerializer.text("Ivr");
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.FaxIvrModel.name());
			}
			
			//order state
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderState.name());
			// Only the six listed states are sent as they are. Requested and every other state are
			// reported as Requested.
			switch (order.orderState) {
			case CDPaid:
			case Reserved:
			case Done:
			case Accepted:
			case Canceled:
			case Tension:
				xmlSerializer.text(order.orderState.name());
				break;
			case Requested:
			default:
				xmlSerializer.text(OrderState.Requested.name());
				break;
			}
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderState.name());
			
			//owner role
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.EnumOwnerRole.name());
			xmlSerializer.text(order.eOwnerRole.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.EnumOwnerRole.name());
			
			// The group-buy flag and the parent order id are always written, whether or not the
			// order belongs to a group.
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.IsAGroupBuyOrder.name());
			xmlSerializer.text(order.isAGroupBuyOrder.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.IsAGroupBuyOrder.name());
			
			//parent order id
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ParentOrderId.name());
			xmlSerializer.text(order.parentOrderID);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ParentOrderId.name());

			// discount
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.DiscountAmount.name());
			xmlSerializer.text(String.valueOf(order.getTotalDiscount()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.DiscountAmount.name());
			
			//regular consumed
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.RegularConsumed.name());
			xmlSerializer.text(String.valueOf(0));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.RegularConsumed.name());
			//travel consumed
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.TravelConsumed.name());
			xmlSerializer.text(String.valueOf(0));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.TravelConsumed.name());

			// ordertotal
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.TotalPrice.name());
			xmlSerializer.text(String.valueOf(order.getOrderSubTotal()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.TotalPrice.name());

			// order final
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.FinalPrice.name());
			xmlSerializer.text(String.valueOf(order.getOrderTotal()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.FinalPrice.name());

			//points consumed
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.PointsConsumed.name());
			xmlSerializer.text(String.valueOf(order.dPointConsumed));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.PointsConsumed.name());
			
			//store phone number
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.StorePhoneNumber.name());
			xmlSerializer.text(order.storePhoneNumber);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.StorePhoneNumber.name());
	
			//store order number
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.StoreOrderNumber.name());
			// StoreOrderNumber carries the same strSipDestination value that was used as the
			// header Destination.
			xmlSerializer.text(order.strSipDestination);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.StoreOrderNumber.name());

			// Receiver name, phone, gender ordinal and shipping address appear only when a
			// receiver is set. In that case the receiver's address object must be non-null.
			if (order.mReceiver != null) {
				//receiver
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Receiver.name());
				xmlSerializer.text(order.mReceiver.strName);
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Receiver.name());
				
				//receiver phone
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiverPhone.name());
				xmlSerializer.text(order.mReceiver.getPrimaryPhone());
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiverPhone.name());
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiverGender.name());
				xmlSerializer.text(String.valueOf(order.mReceiver.eGender.ordinal()));
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiverGender.name());
				
				//shippingaddress
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ShippingAddress.name());
				xmlSerializer.text(order.mReceiver.getAddress().getAddress());
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ShippingAddress.name());
			}

			// needa receipt
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.NeedReceipt.name());
			xmlSerializer.text(order.needReceipt.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.NeedReceipt.name());
			
			//order remarks
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderRemarks.name());
			xmlSerializer.text(order.orderRemarks);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderRemarks.name());
			
			//store remarks
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.StoreRemarks.name());
			xmlSerializer.text(order.strStoreRemarks);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.StoreRemarks.name());

			// duetime
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.DueTime.name());
			// With no due date, DueTime is the corrected now, the same instant as TimeStamp.
			xmlSerializer.text(StoreAppUtils.getDateTimeStringDash(order.cDueDate != null ? order.cDueDate : now));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.DueTime.name());

			// uid on receipt
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.UidOnReceipt.name());
			xmlSerializer.text(order.uidOnReceipt);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.UidOnReceipt.name());

			// receipt name
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiptName.name());
			xmlSerializer.text(order.receiptName);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiptName.name());

			// receipt type
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiptType.name());
			xmlSerializer.text(String.valueOf(order.receiptType.ordinal()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ReceiptType.name());

			// modify code
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ModifyCode.name());
			xmlSerializer.text(order.modifyCode);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ModifyCode.name());

			// modify count
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ModifyCount.name());
			xmlSerializer.text(String.valueOf(order.modifyCount));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ModifyCount.name());

			// delivery type
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.DeliverType.name());
			xmlSerializer.text(order.deliverType.forOrderXmlString());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.DeliverType.name());

			// payment
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.PG.name());
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.PS.name());
			xmlSerializer.text(order.paymentState.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.PS.name());
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.PC.name());
			xmlSerializer.text(String.valueOf(order.dPayFee));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.PC.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.PG.name());
			
			// shipping
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.SC.name());
			xmlSerializer.text(String.valueOf(order.getShippingCost()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.SC.name());
			
			// product code
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.StoreFrom.name());
			xmlSerializer.text(order.strProductCode);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.StoreFrom.name());
			
			// toBackend
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ToBackend.name());
			// ToBackend is always NO in orders built here.
			xmlSerializer.text(EnumYesNo.NO.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ToBackend.name());

			// coupon
			if (order.useCoupon == EnumYesNo.YES || order.getCouponIDs().size() > 0) {
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.UseCoupon.name());
				xmlSerializer.text(order.useCoupon.name());
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.UseCoupon.name());
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.CouponCount.name());
				xmlSerializer.text(String.valueOf(order.getCouponIDs().size()));
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.CouponCount.name());
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Coupon.name());
				for (CouponDetails detail : order.getCouponIDs()) {
					xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ProdID.name());
					xmlSerializer.text(detail.strCouponType);
					xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ProdID.name());
					xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.CouponValue.name());
					// Each coupon's par value is sent negated, as a deduction. A par value of 50.0
					// becomes -50.0.
					xmlSerializer.text(String.valueOf(-detail.mCouponDetail.dParValue));
					xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.CouponValue.name());
					xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.CouponID.name());
					xmlSerializer.text(detail.strCouponId);
					xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.CouponID.name());
				}
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Coupon.name());
			}

			//vip id
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.VipId.name());
			xmlSerializer.text(order.strVipId);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.VipId.name());
			
			//store email addr
			if (order.orderType == EnumOrderType.Email) {
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ToEmailAddr.name());
				xmlSerializer.text(order.strStoreEmailAddr);
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ToEmailAddr.name());
			}
			
			// A copy goes to the owner's first email only when some send type other than NONE is
			// chosen and the owner has at least one email.
			if (order.needEmail != StoreAppOrder.eEmailSendType.NONE && order.mOrderFrom.getAllEmail().size() > 0) {
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ToMyEmailAddr.name());
				xmlSerializer.text(order.mOrderFrom.getAllEmail().get(0));
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ToMyEmailAddr.name());
			}
			
			//owner email
			if (order.mOrderFrom.getAllEmail().size() > 0) {
				xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OwnerEmail.name());
				xmlSerializer.text(order.mOrderFrom.getAllEmail().get(0));
				xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OwnerEmail.name());
			}
			
			//order item count
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderItemCount.name());
			xmlSerializer.text(String.valueOf(order.items.size()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderItemCount.name());
			
			//order items
			generateOrderItem(xmlSerializer, order);
			
			// order package count
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderPackageCount.name());
			// The package count is the number of entries in ilhmOrderPackages, the map that
			// generateOrderPackage walks, so each package gets its own OrderPackage element.
			xmlSerializer.text(String.valueOf(order.ilhmOrderPackages.size()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderPackageCount.name());
			
			// order packages
			generateOrderPackage(xmlSerializer, order);
			
			//order booking type
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderBookingType.name());
			if (order.eOrderBookingType != null) {
				xmlSerializer.text(order.eOrderBookingType.name());
			} else {
				xmlSerializer.text(EnumOrderBookingType.OnlyOrder.name());
			}
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderBookingType.name());
			
			//order from
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderFrom.name());
			xmlSerializer.text(order.eOrderFrom.name());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderFrom.name());
			
			//booking info
			addBookingInfoTags(xmlSerializer, order);

			//---------EBOOKING TAGS-----------------------------------------------------------------------------------------
			xmlSerializer.startTag("", "Ebooking");
			xmlSerializer.startTag("", "Response");
			xmlSerializer.startTag("", "StId");
			xmlSerializer.endTag("", "StId");
			xmlSerializer.startTag("", "OrdDt"); //--- order date
			// With no due date, the date and time fields are empty text rather than being filled
			// from now.
			xmlSerializer.text(order.cDueDate == null ? "" : orderDateFormatter.format(order.cDueDate.getTime()));
			xmlSerializer.endTag("", "OrdDt");
			xmlSerializer.startTag("", "MealSec"); //-- order time
			xmlSerializer.text(order.cDueDate == null ? "" : orderTimeFormatter.format(order.cDueDate.getTime()));
			xmlSerializer.endTag("", "MealSec");
			xmlSerializer.startTag("", "CustName"); //--- customer name
			xmlSerializer.text(order.mOrderFrom.strName);
			xmlSerializer.endTag("", "CustName");
			xmlSerializer.startTag("", "CusTel"); //--- customer telephone
			xmlSerializer.endTag("", "CusTel");
			xmlSerializer.startTag("", "CusMob"); //--- customer mobile
			xmlSerializer.text(order.mOrderFrom.getPrimaryPhone()); 
			xmlSerializer.endTag("", "CusMob");
			// The people count appears both here and inside BookingInfo.
			xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.AdultCnt.name());
			xmlSerializer.text(order.getPeopleCount());
			xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.AdultCnt.name());
			// Memo appears only when the order has non-empty remarks; the same text was already
			// sent in OrderRemarks.
			if (order.orderRemarks.length() > 0) {
				xmlSerializer.startTag("", "Memo"); //-- memo
				xmlSerializer.text(order.orderRemarks);
				xmlSerializer.endTag("", "Memo");
			}
			// An empty CusMob follows, separate from the populated one written above.
			xmlSerializer.startTag("", "CusMob");//-- customer mobile
			xmlSerializer.endTag("", "CusMob");
		    xmlSerializer.startTag("", "Tabs");
		    xmlSerializer.startTag("", "Tab");
		    xmlSerializer.startTag("", "TabId");
		    xmlSerializer.endTag("", "TabId");
	    	xmlSerializer.endTag("", "Tab");
		    xmlSerializer.endTag("", "Tabs");
		    xmlSerializer.startTag("", "Equs");
		    xmlSerializer.startTag("", "Equ");
		    xmlSerializer.startTag("", "EquName");
		    xmlSerializer.endTag("", "EquName");
		    xmlSerializer.startTag("", "EquNum");
		    xmlSerializer.endTag("", "EquNum");
		    xmlSerializer.endTag("", "Equ");
		    xmlSerializer.endTag("", "Equs");
			xmlSerializer.endTag("", "Response");
			xmlSerializer.endTag("", "Ebooking");
			//---------EBOOKING TAGS ====================================================================================
			
			// End tag <Order>
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Order.name());
			//close header tag
			xmlSerializer.endTag("", StoreAppCustomInfo.eDMTXMLHEADER.DmtXml.name());
			
			// End Document
			xmlSerializer.endDocument();

			if (BuildConfigWrapper.inDebug()) {
				Log.d(TAG, "generated Order Xml:\t" + writer.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Writes one OrderItem element for each row that StoreAppDBUtils.getOrderItemWithMemberList
	 * returns for the order's parentOrderID, not for each entry in order.items. Each element holds
	 * the item id, name, size, total count, price and bonus, then the numbered options, add-ons,
	 * choice items, optional remarks, sub and SKU ids, and the billing block.
	 */
	public static void generateOrderItem(XmlSerializer xmlSerializer, StoreAppOrder order) throws IOException {
        for (OrderItem item : StoreAppDBUtils.getOrderItemWithMemberList(order.parentOrderID)) {
            //<OrderItem>
            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderItem.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ItemID.name());
            xmlSerializer.text(item.itemSN);
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ItemID.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ItemName.name());
            xmlSerializer.text(item.getItemName());
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ItemName.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Size.name());
            xmlSerializer.text(item.size);
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Size.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Count.name());
            xmlSerializer.text(String.valueOf(item.getTotalNumber()));
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Count.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Price.name());
            xmlSerializer.text(String.valueOf(item.getPrice()));
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Price.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Bonus.name());
            xmlSerializer.text(String.valueOf(item.getBonus()));
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Bonus.name());

            int k = item.alV30Options.size();
            // Options are numbered from 1 in the element names. With two options the tags are
            // Option1, Option1Id, Option1TG, Option2, Option2Id and Option2TG. Zero options write
            // none of them.
            for (int j = 1; j <= k; j++) {
                StoreAppMenuItemOption option = item.alV30Options.get(j - 1);
                //<OptionN>
                xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Option.name() + j);
                xmlSerializer.text(option.strOptionName); //option name
                xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Option.name() + j);

                xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Option.name() + j + "Id"); //option id
                xmlSerializer.text(option.strOptionId);
                xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Option.name() + j + "Id");

                xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Option.name() + j + "TG"); //parent option id (upper layer)
                xmlSerializer.text(option.strUpperLayerId);
                xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Option.name() + j + "TG");
            }
            // add-ons
            StringBuilder addons = new StringBuilder();
            StringBuilder addons_id = new StringBuilder();
            String upper_id = "";
            for (StoreAppMenuItemOption o : item.alV30AddOns) {
                if (addons.length() > 0)
                    addons.append(",");
                addons.append(o.strOptionName);
                if (addons_id.length() > 0)
                    addons_id.append(",");
                addons_id.append(o.strOptionId);
                // The upper-layer id is overwritten on each pass, so AddOnTG carries only the last
                // add-on's parent id. With no add-ons, all three elements are written empty.
                upper_id = o.strUpperLayerId;
            }
            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.AddOn.name());
            xmlSerializer.text(addons.toString());
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.AddOn.name());
            xmlSerializer.startTag("", StoreAppCustomInfo.eV30ORDERTAGS.AddOnId.name());
            xmlSerializer.text(addons_id.toString());
            xmlSerializer.endTag("", StoreAppCustomInfo.eV30ORDERTAGS.AddOnId.name());
            xmlSerializer.startTag("", StoreAppCustomInfo.eV30ORDERTAGS.AddOnTG.name());
            xmlSerializer.text(upper_id);
            xmlSerializer.endTag("", StoreAppCustomInfo.eV30ORDERTAGS.AddOnTG.name());

            // choice items
            StringBuilder ci = new StringBuilder();
            StringBuilder ci_id = new StringBuilder();
            // The upper id is reset so that choice items never inherit the last add-on's parent
            // id. The same joining and last-one-wins rule then applies to the choice items.
            upper_id = "";
            for (StoreAppMenuItemOption o : item.alV30ChoiceItems) {
                if (ci.length() > 0)
                    ci.append(",");
                ci.append(o.strOptionName);

                if (ci_id.length() > 0)
                    ci_id.append(",");
                ci_id.append(o.strOptionId);
                upper_id = o.strUpperLayerId;
            }
            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.ChoiceItems.name());
            xmlSerializer.text(ci.toString());
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.ChoiceItems.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV30ORDERTAGS.ChoiceItemsId.name());
            xmlSerializer.text(ci_id.toString());
            xmlSerializer.endTag("", StoreAppCustomInfo.eV30ORDERTAGS.ChoiceItemsId.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV30ORDERTAGS.ChoiceItemsTG.name());
            xmlSerializer.text(upper_id);
            xmlSerializer.endTag("", StoreAppCustomInfo.eV30ORDERTAGS.ChoiceItemsTG.name());

            // Special is written only for non-empty remarks.
            if (item.getRemarks().length() > 0) {
                xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.Special.name());
                xmlSerializer.text(item.getRemarks());
                xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.Special.name());
            }

            //PLU, SKU
            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.AID.name());
            xmlSerializer.text(item.strSubId);
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.AID.name());

            xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.SkuId.name());
            xmlSerializer.text(item.strSkuId);
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.SkuId.name());

            //cost amount
            xmlSerializer.startTag("", StoreAppCustomInfo.eV30MENUINFOTAGS.CA.name());
            // The billing type ordinal goes into the cost_amount attribute and the billing amount
            // into the text. XmlSerializer only accepts attribute calls directly after startTag
            // and before any text, so this order must stay.
            xmlSerializer.attribute("", StoreAppCustomInfo.eV30MENUINFOTAGS.cost_amount.name(), String.valueOf(item.eStoreBillingType.ordinal()));
            xmlSerializer.text(String.valueOf(item.iStoreBillingAmount));
            xmlSerializer.endTag("", StoreAppCustomInfo.eV30MENUINFOTAGS.CA.name());

            //</OrderItem>
            xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderItem.name());
        }
	}
	
    /**
     * Writes one OrderPackage element per entry of ilhmOrderPackages. Each element summarises one
     * contact's items as a single comma-separated line, with a display name and an item count.
     */
    public static void generateOrderPackage(XmlSerializer xmlSerializer, StoreAppOrder order) throws IOException {
		for (ArrayList<OrderItem> al : order.ilhmOrderPackages.values()) {
			StringBuilder sb = new StringBuilder();
			// Holds the contact id of the package's first item and is used as its owner. It stays
			// -1 for an empty package, which then writes an empty summary and a count of 0.
			int _id = -1;
			OrderItem oi = null;
			for (int i = 0; i < al.size(); i++) {
				oi = al.get(i);
				if (i == 0) {
					_id = oi.iContactId;
				}
				// Each item is rendered as name, size, option string and *count, with a comma
				// between items but none after the last. Two items give, for example, Tea L
				// <options> *2,Cake M <options> *1.
				sb.append(oi.itemName).append(" ")
				.append(oi.size).append(" ")
				.append(StoreAppUtils.getOrderItemOptionString(oi));
				sb.append(" *").append(oi.count);
				if (i != al.size() - 1) {
					sb.append(",");
				}
			}
			// stays null when no group member matches the package owner
			String name = null;
			if (order.mGroupInviteInfo != null) {
				for (StoreAppGeneralUserInfo member : order.mGroupInviteInfo.alMembers) {
					if (member._id == _id) {
						name = member.strName;
						break;
					}
				}
			} else {
				name = order.mOrderFrom.strName;
			}
			//<OrderPackage>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderPackage.name());
			
			//<MemberPhoneNumber>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.MemberPhoneNumber.name());
			// The element named MemberPhoneNumber actually holds the resolved name. When no member
			// matched, it holds user followed by the id, for example user12.
			xmlSerializer.text(name == null ? ("user" + _id) : name);
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.MemberPhoneNumber.name());
			//</MemberPhoneNumber>
			
			//<MemberItemCount>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.MemberItemCount.name());
			xmlSerializer.text(String.valueOf(al.size()));
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.MemberItemCount.name());
			//</MemberItemCount>
			
			//<MemberItems>
			xmlSerializer.startTag("", StoreAppCustomInfo.eV17ORDERTAGS.MemberItems.name());
			xmlSerializer.text(sb.toString());
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.MemberItems.name());
			//</MemberItems>
			
			//</OrderPackage>
			xmlSerializer.endTag("", StoreAppCustomInfo.eV17ORDERTAGS.OrderPackage.name());
		}
	}

	/**
	 * Writes the BookingInfo block: people, children, baby seats, box, optional table lists,
	 * warning date and result, auto flags, wait data, optional seat and done dates, warning count,
	 * the short order id and the booking slot time. Both generateOrderXML and
	 * generateOrderResponseXml call it.
	 */
	public static void addBookingInfoTags(XmlSerializer xmlSerializer, StoreAppOrder order) throws IOException{
		//<BookingInfo>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.BookingInfo.name());
		//<AdultCnt>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.AdultCnt.name());
		xmlSerializer.text(order.getPeopleCount());
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.AdultCnt.name());
		//</AdultCnt>
		//<Child>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.Child.name());
		xmlSerializer.text(String.valueOf(order.iChild));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.Child.name());
		//</Child>
		//<BabySeat>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.BabySeat.name());
		xmlSerializer.text(String.valueOf(order.iBabySeat));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.BabySeat.name());
		//</BabySeat>
		//<Box>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.Box.name());
		// Box, WResult and AutoReserved are sent as enum ordinals, so their numeric values depend
		// on the order of each enum's constants.
		xmlSerializer.text(String.valueOf(order.eBox.ordinal()));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.Box.name());
		// Table names and their counts are collected in the same loop, so position i in both lists
		// refers to the same table.
		ArrayList<String> listTableName = new ArrayList<String>();
		ArrayList<String> listTableCount = new ArrayList<String>();
		// Seats and SeatCounts are written only when at least one table is booked; with none, both
		// elements are left out.
		if (order.ilhmTables.size() > 0) {
			for (Map.Entry<String, IntHolder> entry : order.ilhmTables.entrySet()) {
				listTableName.add(entry.getKey());
				// Each table's integers are joined with a pipe before the outer list is joined
				// with the utility's default delimiter. A table holding 2 and 4 contributes 2|4.
				listTableCount.add(StoreAppUtils.ArrayListToDelimiterString(entry.getValue().arInteger, "|"));
			}
			//<Seats>
			xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.Seats.name());
			xmlSerializer.text(StoreAppUtils.ArrayListToDelimiterString(listTableName));
			xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.Seats.name());
			//</Seats>
			//<SeatCounts>
			xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.SeatCounts.name());
			xmlSerializer.text(StoreAppUtils.ArrayListToDelimiterString(listTableCount));
			xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.SeatCounts.name());
			//</SeatCounts>
		}
		//<WDate>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.WDate.name());
		// WDate is always written, even when the last warning date is unset; the result then
		// depends on getDateTimeStringDash.
		xmlSerializer.text(StoreAppUtils.getDateTimeStringDash(order.cLastWarnDate));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.WDate.name());
		//</WDate>
		//<WResult>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.WResult.name());
		xmlSerializer.text(String.valueOf(order.eWarnResponse.ordinal()));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.WResult.name());
		//</WResult>
		//<AutoReserved>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.AutoReserved.name());
		xmlSerializer.text(String.valueOf(order.eAutoReserved.ordinal()));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.AutoReserved.name());
		//</AutoReserved>
		//<AutoCanceled>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.AutoCanceled.name());
		xmlSerializer.text(String.valueOf(order.iOrderCanceledByOPId));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.AutoCanceled.name());
		//</AutoCanceled>
		//<IsWait>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.IsWait.name());
		xmlSerializer.text(String.valueOf(order.isWait));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.IsWait.name());
		//</IsWait>
		//<WaitID>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.WaitID.name());
		xmlSerializer.text(order.strWaitId);
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.WaitID.name());
		//</WaitID>
		//<SeatDate>
		if (order.sedtSeatDate.dtStartDateTime != null) {
			xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.SeatDate.name());
			xmlSerializer.text(StoreAppUtils.getDateTimeStringDash(order.sedtSeatDate.dtStartDateTime));
			xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.SeatDate.name());
		}
		//</SeatDate>
		//<DoneDate>
		if (order.sedtSeatDate.dtEndDateTime != null) {
			xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.DoneDate.name());
			xmlSerializer.text(StoreAppUtils.getDateTimeStringDash(order.sedtSeatDate.dtEndDateTime));
			xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.DoneDate.name());
		}
		//</DoneDate>
		//<WarnSentCount>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.WarnSentCount.name());
		xmlSerializer.text(String.valueOf(order.iWarnSentCount));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.WarnSentCount.name());
		//</WarnSentCount>
		//<BookingID>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.BookingID.name());
		xmlSerializer.text(order.strOrderShortId);
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.BookingID.name());
		//</BookingID>
		//<BookingLotTime>
		xmlSerializer.startTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.BookingLotTime.name());
		xmlSerializer.text(String.valueOf(order.iBookingLotTime));
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.BookingLotTime.name());
		//</BookingLotTime>
		//</BOOKINGINFO>
		xmlSerializer.endTag("", StoreAppCustomInfo.eBOOKINGINFOTAGS.BookingInfo.name());
	}

	/**
	 * Builds a coupon list query to ticketproxy, using header version 3.0 and a pid element placed
	 * before the QueryCoupon body. A null store phone becomes an empty StorePhone, and a null
	 * state becomes an empty QueryCoupState.
	 */
	public static String getQueryCouponListXML(String strStorePhoneNumber, StoreAppGeneralUserInfo user, StoreAppCustomInfo.eCOUPONSTATE state) {
		String pid = StoreAppConfig.getProductCode();
		String phone = strStorePhoneNumber != null ? strStorePhoneNumber : "";
		boolean fPrivate = false;
		// The cloud flag is PUB only when the product code equals amst, compared without case;
		// every other code, including a null one, gives PRIV.
		if (!"amst".equalsIgnoreCase(pid)) {
			fPrivate = true;
		}
		StringBuilder sb = getHeaderXML(ticketproxy, "3.0");
		sb.append("<pid>").append(pid).append("</pid>")
			.append("<QueryCoupon>")
				.append("<MobileOrWEB>").append("M").append("</MobileOrWEB>")
				.append("<TimeStamp>").append(StoreAppUtils.getNowDateTimeStringDash()).append("</TimeStamp>")
				.append("<SequenceNumber>").append("0").append("</SequenceNumber>")
				.append(generateFmTag(user))
				.append("<CloudFlag>").append(fPrivate ? "PRIV" : "PUB").append("</CloudFlag>")
				.append("<StorePhone>").append(phone).append("</StorePhone>")
				.append("<QueryCoupState>").append(state != null ? String.valueOf(state.getNumericType()) : "").append("</QueryCoupState>")
			.append("</QueryCoupon>")
			.append("</DmtXml>");
		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "getQueryCouponListXML=\t"+sb.toString());
		}
		return sb.toString();
	}
	
	/**
	 * Builds questionnaire answers addressed to the caller-supplied destination, with header
	 * version 3.0 and a pid element. Each topic becomes a Q element holding the product code as
	 * bare text, followed by ID and RES.
	 */
	public static String getQuestionnaireXML(StoreAppQuestionnaire mQuestionaire, String toSipAddr) {
		String pid = StoreAppConfig.getProductCode();
		StringBuilder sb = getHeaderXML(toSipAddr, "3.0");
		sb.append("<pid>").append(pid).append("</pid>")
			.append("<QUESTIONRESPONSE>");
		for (StoreAppTopic mT : mQuestionaire.alQuestions) {
			sb.append("<Q>")
			    .append(pid)
				.append("<ID>").append(escapeXml(mT.strTopicId)).append("</ID>")
				.append("<RES>").append(StoreAppTopic.EnumTopicType.TEXT == mT.eType ? escapeXml(mT.strResponse) : mT.iResponse).append("</RES>")
				.append("</Q>");
		}
		sb.append("</QUESTIONRESPONSE>")
			.append("</DmtXml>");
		
		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "getQuestionnaireXML=\t"+sb.toString());
		}
		
		return sb.toString();
	}
	
}
