package com.fendevan.storeapp.general;
import com.fendevan.storeapp.general.datastructure.DMData;
import com.fendevan.storeapp.general.datastructure.EnumCompensate;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumStoreBillingType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.ImageUrlData;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20CHAINSTORETAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20DMTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20MENUITEMTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30MENUINFOTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItem;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption.EnumPrizeType;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class StoreAppXmlParser
{
	/**
	 * Fills ci from one menu document in a fixed order: plain options, then option groups that
	 * link to them, then categories, then menu items whose sizes link to groups. Each later pass
	 * looks up entries stored by an earlier one, so reordering the passes leaves sub-option lists
	 * empty.
	 */
	public static void parseMenuItem30(StoreAppCustomInfo ci, Node nodeResult) {
		String strOptionPathName = getAttrValueByAttrName("MPath", nodeResult);

		// Options are rebuilt from scratch on every call, so ids from an earlier document never
		// survive into this one.
		ci.ilhmOptions.clear();
		Element eOptionList = (Element) nodeResult;
		// getElementsByTagName searches all descendants, so any T element anywhere under
		// nodeResult is taken as a plain option, not only direct children.
		NodeList nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.T.name());
		for (int i = 0; i < nlOptionItem.getLength(); i++) {
			Node nodeItem = nlOptionItem.item(i);
			StoreAppMenuItemOption mio = new StoreAppMenuItemOption();
			mio.strOptionId = getTagValueByTagName(eV30MENUINFOTAGS.ID.name(), nodeItem);
			mio.strOptionName = getTagValueByTagName(eV30MENUINFOTAGS.N.name(), nodeItem);
			try {
				// A missing or non-numeric price leaves both price slots unset; the option is
				// still stored.
				Double d = Double.valueOf(getTagValueByTagName(eV30MENUINFOTAGS.P.name(), nodeItem));
				mio.ilhmDPrize.put(EnumPrizeType.NORMAL, d);
				mio.ilhmDPrize.put(EnumPrizeType.PROMOTION, d);
			} catch (NumberFormatException e) {}
			// A repeated id replaces the earlier option under the same key.
			ci.ilhmOptions.put(mio.strOptionId, mio);
		}

		eOptionList = (Element) nodeResult;
		nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.TGS.name());
		if (nlOptionItem.getLength() > 0) {
			eOptionList = (Element) nlOptionItem.item(0);
			nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.TG.name());
			for (int j = 0; j < nlOptionItem.getLength(); j++) {
				Node nodeItem = nlOptionItem.item(j);
				StoreAppMenuItemOption mio = new StoreAppMenuItemOption();
				mio.strOptionId = getTagValueByTagName(eV30MENUINFOTAGS.ID.name(), nodeItem);
				mio.strOptionName = getTagValueByTagName(eV30MENUINFOTAGS.N.name(), nodeItem);
				try {
					mio.iChooseAtLeast = Integer.valueOf(getTagValueByTagName(eV30MENUINFOTAGS.CN.name(), nodeItem));
				} catch (NumberFormatException e) {}

				String strTGS = getTagValueByTagName(eV30MENUINFOTAGS.IDS.name(), nodeItem);
				// IDS holds comma-separated option ids, for example "3,7". An id not stored by the
				// first pass is skipped.
				if (strTGS.length() > 0) {
					String[] strTGIDs = strTGS.split(",");
					for (String strTGID : strTGIDs) {
						StoreAppMenuItemOption mio2 = ci.ilhmOptions.get(strTGID);
						if (mio2 != null) {
							// A linked option records only the last group that claims it, but each
							// group still lists it as a sub-option.
							mio2.strUpperLayerId = mio.strOptionId;
							mio.alSubOptions.add(mio2);
						}
					}
				}

				// Groups go into the same map as plain options, so a group id equal to an option
				// id replaces that option.
				ci.ilhmOptions.put(mio.strOptionId, mio);
			}
		}

		eOptionList = (Element) nodeResult;
		nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.SG.name());
		if (nlOptionItem.getLength() > 0) {
			eOptionList = (Element) nlOptionItem.item(0);
			String strImageDir = getAttrValueByAttrName("SPath", (Node) eOptionList);
			// Categories are cleared only when an SG element exists; without one, the previous
			// categories stay.
			ci.ilhmMenuItemCategory.clear();
			nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.S.name());
			for (int k = 0; k < nlOptionItem.getLength(); k++) {
				Node nodeItem = nlOptionItem.item(k);
				StoreAppMenuItemOption mio = new StoreAppMenuItemOption();
				mio.strOptionId = getTagValueByTagName(eV30MENUINFOTAGS.ID.name(), nodeItem);
				mio.strOptionName = getTagValueByTagName(eV30MENUINFOTAGS.N.name(), nodeItem);
				String strPathGroup = getTagValueByTagName(eV30MENUINFOTAGS.PG.name(), nodeItem);
				// The image path is set only when both the directory attribute and the PG value
				// are non-empty.
				if (strPathGroup.length() != 0 && strImageDir.length() > 0) {
					mio.strImagePathName = strImageDir + getTagValueByTagName(eV30MENUINFOTAGS.PG.name(), nodeItem);
				}
				ci.ilhmMenuItemCategory.put(mio.strOptionId, mio);
			}
		}

		eOptionList = (Element) nodeResult;
		nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.MPG.name());
		if (nlOptionItem.getLength() > 0) {
			eOptionList = (Element) nlOptionItem.item(0);
			nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.MP.name());
			for (int k = 0; k < nlOptionItem.getLength(); k++) {

				Node nodeItem = nlOptionItem.item(k);
				StoreAppMenuItem mi = new StoreAppMenuItem();
				mi.strItemId = getTagValueByTagName(eV30MENUINFOTAGS.PID.name(), nodeItem);
				mi.strCategory = getTagValueByTagName(eV30MENUINFOTAGS.S.name(), nodeItem);
				mi.strName = getTagValueByTagName(eV30MENUINFOTAGS.N.name(), nodeItem);

				String strInhouseServiceTemplete = getTagValueByTagName(eV30MENUINFOTAGS.IST.name(), nodeItem);
				// Only these three template names add delivery types. Any other value leaves
				// alDeliverTypes empty.
				if (strInhouseServiceTemplete.equals("ftemp")) {
					mi.alDeliverTypes.add(EnumDeliverType.FTHDL);
					mi.alDeliverTypes.add(EnumDeliverType.PU);
				}
				else if (strInhouseServiceTemplete.equals("ctemp")) {
					mi.alDeliverTypes.add(EnumDeliverType.LTHDL);
					mi.alDeliverTypes.add(EnumDeliverType.PU);
				}
				else if (strInhouseServiceTemplete.equals("rtemp")) {
					mi.alDeliverTypes.add(EnumDeliverType.HDL);
					mi.alDeliverTypes.add(EnumDeliverType.PU);
				}

				Element eOptionItem = (Element) nodeItem;
				NodeList nlOptionSubItem = eOptionItem.getElementsByTagName(eV30MENUINFOTAGS.PN.name());
				if (nlOptionSubItem.getLength() > 0) {
					// Images are cleared only when the item has at least one PN element. Entries
					// are added only when the MPath attribute is non-empty.
					mi.alImagePathNames.clear();
				}
				for (int l = 0; l < nlOptionSubItem.getLength(); l++) {
					String strPN = getTagValue(nlOptionSubItem.item(l));
					if (strPN != null && strOptionPathName.length() > 0) {
						mi.alImagePathNames.add(strOptionPathName + strPN);
					}
				}
				nlOptionSubItem = eOptionItem.getElementsByTagName(eV30MENUINFOTAGS.HPG.name());
				if (nlOptionSubItem.getLength() > 0) {
					mi.alImageWithDescription.clear();
				}
				for (int l = 0; l < nlOptionSubItem.getLength(); l++) {
					Node nHPG = nlOptionSubItem.item(l);
					String strHPN = getTagValueByTagName(eV30MENUINFOTAGS.HPN.name(), nHPG);
					if (strHPN != null && strOptionPathName.length() > 0) {
						ImageUrlData d = new ImageUrlData();
						d.strImagePath = strOptionPathName;
						d.strImageFileName = strHPN;
						d.strDescription = getTagValueByTagName(eV30MENUINFOTAGS.HPD.name(), nHPG);
						mi.alImageWithDescription.add(d);
					}
				}
				mi.isRecommend = EnumYesNo.parse(getTagValueByTagName(eV30MENUINFOTAGS.RC.name(), nodeItem));
				mi.strDescription = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV30MENUINFOTAGS.DE.name(), nodeItem));
				mi.strHtmlDesc = getTagValueByTagName(eV20MENUITEMTAGS.DD.name(), nodeItem);
				// Strips the 9-character "<![CDATA[" prefix and the 3-character "]]>" suffix. For
				// example, "<![CDATA[<b>x</b>]]>" becomes "<b>x</b>".
				if (mi.strHtmlDesc.startsWith("<![CDATA[")) {
					mi.strHtmlDesc = mi.strHtmlDesc.substring(9, mi.strHtmlDesc.length() - 3);
				}
				// Relative "../" references in the HTML description are rewritten to the menu
				// image base URL.
				mi.strHtmlDesc = mi.strHtmlDesc.replace("../", StoreAppConfig.getMenuImageURL(""));

				nlOptionSubItem = eOptionItem.getElementsByTagName(eV30MENUINFOTAGS.SZ.name());
				for (int l = 0; l < nlOptionSubItem.getLength(); l++) {
					Node nodeItemOp = nlOptionSubItem.item(l);
					StoreAppMenuItemOption mio = new StoreAppMenuItemOption();
					mio.strOptionId = getTagValueByTagName(eV30MENUINFOTAGS.ID.name(), nodeItemOp);
					mio.strOptionName = getTagValueByTagName(eV30MENUINFOTAGS.SN.name(), nodeItemOp);
					mio.strOptionSubId = getTagValueByTagName(eV30MENUINFOTAGS.AID.name(), nodeItemOp);
					// The literal text "null", in any letter case, means no sub id.
					if (mio.strOptionSubId.equalsIgnoreCase("null")) {
						mio.strOptionSubId = "";
					}
					mio.strOptionSkuId = getTagValueByTagName(eV30MENUINFOTAGS.SKU.name(), nodeItemOp);
					try {
						mio.iCount = Integer.parseInt(getTagValueByTagName(eV30MENUINFOTAGS.QT.name(), nodeItemOp));
					} catch (Exception e) {}
					try {
						mio.currentCompensate = Enum.valueOf(EnumCompensate.class, getTagValueByTagName(eV30MENUINFOTAGS.PF.name(), nodeItemOp));
					} catch (Exception e) {}

					mio.strPrize = getTagValueByTagName(eV30MENUINFOTAGS.DCN.name(), nodeItemOp);

					NodeList nlCA = ((Element) nodeItemOp).getElementsByTagName(eV30MENUINFOTAGS.CA.name());
					if (nlCA.getLength() > 0) {
						Node nCA = nlCA.item(0);
						try {
							mio.eStoreBillingType = Enum.valueOf(EnumStoreBillingType.class, getAttrValueByAttrName(eV30MENUINFOTAGS.cost_amount.name(), nCA));
						} catch (IllegalArgumentException e) {}
						try {
							mio.iStoreBillingAmount = Integer.valueOf(getTagValue(nCA));
						} catch (NumberFormatException e) {}
					}

					String strTitle = getTagValueByTagName(eV30MENUINFOTAGS.DPNAME.name(), nodeItemOp);
					mio.strDiscountPrizeTitle = strTitle;

					String strRP = getTagValueByTagName(eV30MENUINFOTAGS.RP.name(), nodeItemOp);
					try {
						mio.ilhmDPrize.put(EnumPrizeType.NORMAL, Double.valueOf(strRP));
					} catch (NumberFormatException e) {}
					String strDP = getTagValueByTagName(eV30MENUINFOTAGS.DP.name(), nodeItemOp);
					try {
						mio.ilhmDPrize.put(EnumPrizeType.PROMOTION, Double.valueOf(strDP));
						Double d = mio.ilhmDPrize.get(EnumPrizeType.PROMOTION);
						// Any promotion price above 0.0001 gets a window from one year ago to 100
						// years ahead of the corrected current time, so it counts as always
						// active. A price of zero or below leaves the window unset.
						if (d != null && d > 0.0001d) {
							mio.dtPromoDate.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
							mio.dtPromoDate.dtStartDateTime.add(GregorianCalendar.YEAR, -1);
							mio.dtPromoDate.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
							mio.dtPromoDate.dtEndDateTime.add(GregorianCalendar.YEAR, 100);
						}
					} catch (NumberFormatException e) {}

					String strBP = getTagValueByTagName(eV30MENUINFOTAGS.BP.name(), nodeItemOp);
					// A parseable BP value also switches the price unit to BONUS. If BP is
					// missing, the earlier unit is kept.
					try {
						mio.ilhmDPrize.put(EnumPrizeType.BONUS, Double.valueOf(strBP));
						mio.strPrizeUnit = EnumPrizeType.BONUS.name();
					} catch (NumberFormatException e) {}

					// Here the group ids come from a TG child of the size rather than from IDS.
					// Linked options get the size as their upper layer.
					String strTGS = getTagValueByTagName(eV30MENUINFOTAGS.TG.name(), nodeItemOp);
					if (strTGS.length() > 0) {
						String[] strTGIDs = strTGS.split(",");
						for (String strTGID : strTGIDs) {
							StoreAppMenuItemOption moi2 = ci.ilhmOptions.get(strTGID);
							if (moi2 != null) {
								moi2.strUpperLayerId = mio.strOptionId;
								mio.alSubOptions.add(moi2);
							}
						}
					}

					mi.ilhmSubItems.put(mio.strOptionId, mio);
					// Sizes are also stored in the shared option map, where they can replace an
					// option or group with the same id.
					ci.ilhmOptions.put(mio.strOptionId, mio);
				}

				// Items are grouped by category id, and each category map is created on first use.
				IndexLinkedHashMap<String, StoreAppMenuItem> ilhmPerCategory = ci.ilhmMenuItems.get(mi.strCategory);
				if (ilhmPerCategory == null) {
					ilhmPerCategory = new IndexLinkedHashMap<String, StoreAppMenuItem>();
					ci.ilhmMenuItems.put(mi.strCategory, ilhmPerCategory);
				}
				ilhmPerCategory.put(mi.strItemId, mi);
			}
		}

		// Categories that ended up with no menu items are dropped. Keys are collected first
		// because removing entries while iterating over keySet would break the iteration.
		ArrayList<String> alRemovedKeys = new ArrayList<String>();
		for (String k : ci.ilhmMenuItemCategory.keySet()) {
			if (ci.ilhmMenuItems.get(k) == null) {
				alRemovedKeys.add(k);
			}
		}
		for (String k : alRemovedKeys) {
			ci.ilhmMenuItemCategory.remove(k);
		}
		alRemovedKeys.clear();
	}

	/**
	 * Replaces ilhmStoreLists with one list per Area. If the document has no Area elements, the
	 * existing contents are left unchanged.
	 */
	public static void parseChainStoreXml(String strSipServer, IndexLinkedHashMap<String, ArrayList<StoreAppStoreInfo>> ilhmStoreLists) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = getDOMParser(strSipServer);
		String strNameAndImages = eV20CHAINSTORETAGS.Area.name();
		NodeList nlArea = doc.getElementsByTagName(strNameAndImages);
		if (nlArea.getLength() > 0) {
			// Clearing happens only once at least one Area exists, so a document with no areas
			// never empties the map.
			ilhmStoreLists.clear();
			for (int h = 0; h < nlArea.getLength(); h++) {
				ArrayList<StoreAppStoreInfo> alStoreList = new ArrayList<StoreAppStoreInfo>();
				Node nArea = nlArea.item(h);
				String strAreaName = getTagValueByTagName(eV20CHAINSTORETAGS.AreaName.name(), nArea);
				NodeList nlStore = ((Element) nArea).getElementsByTagName(eV20CHAINSTORETAGS.Store.name());
				if (nlStore.getLength() > 0) {
					for (int i = 0; i < nlStore.getLength(); i++) {
						Node nStore = nlStore.item(i);

						StoreAppStoreInfo sli = new StoreAppStoreInfo();
						sli.strId = getTagValueByTagName(eV20CHAINSTORETAGS.SubStoreID.name(), nStore);
						sli.strName = getTagValueByTagName(eV20CHAINSTORETAGS.StoreName.name(), nStore);
						sli.strPhone = getTagValueByTagName(eV20CHAINSTORETAGS.PhoneNumber.name(), nStore);
						// The phone number also serves as the SIP account.
						sli.strSipAccount = sli.strPhone;
						sli.strAddress = getTagValueByTagName(eV20CHAINSTORETAGS.Address.name(), nStore);
						try {
							// Unparseable coordinates leave the default latitude and longitude in
							// place.
							sli.dLatitude = Double.valueOf(getTagValueByTagName(eV20CHAINSTORETAGS.Latitude.name(), nStore));
						} catch (NumberFormatException e) {}
						try {
							sli.dLongitude = Double.valueOf(getTagValueByTagName(eV20CHAINSTORETAGS.Longitude.name(), nStore));
						} catch (NumberFormatException e) {}
						NodeList nlOpenHours = ((Element) nStore).getElementsByTagName(eV20CHAINSTORETAGS.OpStr.name());
						StringBuilder sb = new StringBuilder();
						// Multiple OpStr entries are joined with newlines and no trailing newline;
						// for example, two entries give "a\nb".
						for (int j = 0; j < nlOpenHours.getLength(); j++) {
							Node nOpenHours = nlOpenHours.item(j);
							sb.append(getTagValue(nOpenHours));
							if (j < nlOpenHours.getLength() - 1) {
								sb.append("\n");
							}
						}
						sli.strOpenHours = sb.toString();
						sli.strBookingInfo = getTagValueByTagName(eV20CHAINSTORETAGS.Booking.name(), nStore);
						sli.strParkingInfo = getTagValueByTagName(eV20CHAINSTORETAGS.Parking.name(), nStore);
						sli.strIconPathName = getTagValueByTagName(eV20CHAINSTORETAGS.Icon.name(), nStore);

						// Stores without a name are dropped. An area with no named stores is still
						// added, with an empty list.
						if (sli.strName.length() != 0) {
							alStoreList.add(sli);
						}
					}
				}
				// Two areas with the same name keep only the list from the later one.
				ilhmStoreLists.put(strAreaName, alStoreList);
			}
		}
	}

	/**
	 * Only the first DMList element is parsed. A document without one yields an empty list rather
	 * than null.
	 */
	public static ArrayList<DMData> parseDmXml(String strSipServer) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = getDOMParser(strSipServer);
		NodeList nlDMList = doc.getElementsByTagName(eV20DMTAGS.DMList.name());
		if (nlDMList.getLength() > 0) {
			return parseDmXml(nlDMList.item(0));
		}
		else {
			return new ArrayList<DMData>();
		}
	}

}
