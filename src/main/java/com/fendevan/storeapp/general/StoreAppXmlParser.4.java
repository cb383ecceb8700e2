package com.fendevan.storeapp.general;
import android.location.Location;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumOrderType;
import com.fendevan.storeapp.general.datastructure.EnumStoreDataType;
import com.fendevan.storeapp.general.datastructure.GroupInviteAck;
import com.fendevan.storeapp.general.datastructure.GroupMessage;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV17GROUPINVITEACKTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV17GROUPMESSAGETAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30FMTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30STORESEARCHTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.datastructure.StoreSearchResults;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class StoreAppXmlParser {
	/**********************************************************************************************************************************
	 * Parse V30 XML - M List
	 *********************************************************************************************************************************
	 */
	/**
	 *
	 * @param XML
	 * @throws org.xml.sax.SAXException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws org.w3c.dom.DOMException
	 */
	static public ArrayList<StoreAppGeneralUserInfo> parseMListTag(String XML) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document db = getDOMParser(XML);
		NodeList nl = null;

		// find MLists, it should only have one
		nl = db.getElementsByTagName(eV30FMTAGS.MList.name());
		if (0 < nl.getLength()) {
			// Only the first MList is parsed; any later ones are ignored. If there is none, an
			// empty list is returned rather than null.
			return StoreAppXmlParser.parseMListTag(nl.item(0));
		}

		return new ArrayList<StoreAppGeneralUserInfo>();
	}

	/**********************************************************************************************************************************
	 * Parse V30 XML - A Lists
	 *********************************************************************************************************************************
	 */
	/**
	 *
	 * @param XML
	 * @throws org.xml.sax.SAXException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws org.w3c.dom.DOMException
	 */
	static public StoreAppGeneralUserInfo parseAListTag(String XML) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document db = getDOMParser(XML);
		NodeList nl = null;

		// find Alists, it should only have one
		nl = db.getElementsByTagName(eV30FMTAGS.AList.name());
		if (0 < nl.getLength()) {
			// Unlike parseMListTag, this returns null when no AList is found, so callers must
			// check for null.
			return StoreAppXmlParser.parseMorAListTag(nl.item(0));
		}
		return null;
	}

	/**********************************************************************************************************************************
	 * Parse V30 Nodes - M
	 *********************************************************************************************************************************
	 */
	/**
	 * Parses an M list node and returns the members it holds. A LIST can have
	 * 0 - n each of following type of nodes:<br/>
	 * 1. M.<br/>
	 * 2. GNM.<br/>
	 * 3. ENM.<br/>
	 * 4. FNM.<br/>
	 * 5. MNM.<br/>
	 * @param node
	 */
	static public ArrayList<StoreAppGeneralUserInfo> parseMListTag(Node node) {
		ArrayList<StoreAppGeneralUserInfo> alTemp = new ArrayList<StoreAppGeneralUserInfo>();
		NodeList nlChild;
		String strTemp;
		StoreAppGeneralUserInfo memberTemp;

		Element element = (Element) node;
		int i;

		// Parse M nodes
		nlChild = element.getElementsByTagName(eV30FMTAGS.M.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				alTemp.add(parseMorAListTag(nlChild.item(i)));
			}
		}

		// Parse GNM
		nlChild = element.getElementsByTagName(eV30FMTAGS.GNM.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				Node nodeTemp = nlChild.item(i);
				memberTemp = new StoreAppGeneralUserInfo();
				strTemp = getTagValue(nodeTemp);
				memberTemp.setContactMethod(EnumContactMethod.GMAIL, strTemp);
				alTemp.add(memberTemp);
			}
		}

		// Parse ENM
		nlChild = element.getElementsByTagName(eV30FMTAGS.ENM.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				Node nodeTemp = nlChild.item(i);
				memberTemp = new StoreAppGeneralUserInfo();
				strTemp = getTagValue(nodeTemp);
				memberTemp.addEmail(strTemp);
				// The first mail becomes the display name. This relies on addEmail having stored
				// the value, since get(0) on an empty list throws.
				memberTemp.strName = memberTemp.getAllEmail().get(0);
				alTemp.add(memberTemp);
			}
		}

		// Parse FNM
		nlChild = element.getElementsByTagName(eV30FMTAGS.FNM.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				Node nodeTemp = nlChild.item(i);
				memberTemp = new StoreAppGeneralUserInfo();
				strTemp = getTagValue(nodeTemp);
				memberTemp.setContactMethod(EnumContactMethod.FB, strTemp);
				alTemp.add(memberTemp);
			}
		}

		// Parse MNM
		nlChild = element.getElementsByTagName(eV30FMTAGS.MNM.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				Node nodeTemp = nlChild.item(i);
				memberTemp = new StoreAppGeneralUserInfo();
				strTemp = getTagValue(nodeTemp);
				memberTemp.setContactMethod(EnumContactMethod.MOBILE, strTemp);
				// For a mobile-only member the number itself becomes the display name.
				memberTemp.strName = memberTemp.getContactMethod(EnumContactMethod.MOBILE);
				alTemp.add(memberTemp);
			}
		}
		
		return alTemp;
	}

	/**********************************************************************************************************************************
	 * Parse V30 Nodes - M / A
	 *********************************************************************************************************************************
	 */
	/**
	 * Parses a node with tag "m" or "a", and returns a StoreAppGeneralUserInfo object that 
	 * represents the node. <br/>
	 * n: Nick Name, escape character.<br/>
	 * mid: Mobile.<br/>
	 * eid: Mail.<br/>
	 * fid: FB ID.<br/>
	 * gmail: G+ ID.<br/>
	 * s: Phone number, #/,分機<br/>
	 * @param node
	 */
	static public StoreAppGeneralUserInfo parseMorAListTag (Node node) {
		StoreAppGeneralUserInfo ret = new StoreAppGeneralUserInfo();

		// Parse n
		ret.strName = getTagValueByTagName(eV30FMTAGS.n.name(), node);

		// The name is URL-decoded after it is read, so a '+' in the raw value becomes a space and
		// "%E5..." sequences become UTF-8 characters. A decode failure keeps the raw value.
		try {
			ret.strName = URLDecoder.decode(ret.strName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Parse mid
		ret.setContactMethod(EnumContactMethod.MOBILE, getTagValueByTagName(eV30FMTAGS.mid.name(), node));

		// Parse eid; if we have at least one, it replaces the existing mails.
		String strMailTemp;
		Element element = (Element) node;
		NodeList nlChild = element.getElementsByTagName(eV30FMTAGS.eid.name()); 
		if (0 < nlChild.getLength()) {
			// Existing mails are cleared only when at least one eid is present, so a node with no
			// eid keeps whatever mails the object already had.
			ret.removeAllEmail();
			for (int i = 0; i < nlChild.getLength(); ++i) {
				strMailTemp = getTagValue(nlChild.item(i));
				ret.addEmail(strMailTemp);
			}
		}

		// Parse fid
		ret.setContactMethod(EnumContactMethod.FB, getTagValueByTagName(eV30FMTAGS.fid.name(), node));

		// Parse gmail
		ret.setContactMethod(EnumContactMethod.GMAIL, getTagValueByTagName(eV30FMTAGS.gmail.name(), node).toLowerCase());

		// Parse s, store all phone numbers to "hsSipAccountForSync", set mobile number if available
		nlChild = element.getElementsByTagName(eV30FMTAGS.s.name());
		if (0 < nlChild.getLength()) {
			for (int i = 0; i < nlChild.getLength(); ++i) {
				String strPhoneTemp = getTagValue(nlChild.item(i));
				if (null != strPhoneTemp && 0 < strPhoneTemp.length()) {
					ret.hsSipAccountForSync.add(strPhoneTemp);
					// Assume we get a mobile if we have a valid phone number
					if (Pattern.matches("^0\\d{7,}([#,]\\d{1,5}){0,1}$", strPhoneTemp)
							&& 0 == ret.getContactMethod(EnumContactMethod.MOBILE).length()) {
						ret.setContactMethod(EnumContactMethod.MOBILE, strPhoneTemp);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Parses the first node of a group message list and returns it as a GroupMessage.
	 * An unknown message type falls back to Broadcast.
	 * @param nlChild
	 */
	static public GroupMessage parseGroupMessage(NodeList nlChild) {
		GroupMessage msg = new GroupMessage();
		// Only item(0) is used; the list must hold at least one Element, or the cast below fails.
		Node curNodeTemp = nlChild.item(0);
		NodeList nlGroupMessage = ((Element)curNodeTemp).getElementsByTagName(eV30FMTAGS.Fm.name());
		if (0 < nlGroupMessage.getLength()) {
			msg.fromUserInfo = parseFmTag(nlGroupMessage.item(0));
			// The sender is always marked GUEST. When there is no Fm node, fromUserInfo is left as
			// GroupMessage sets it, and this line is skipped.
			msg.fromUserInfo.eType = EnumContactType.GUEST;
		}
		
		msg.cTimeStamp = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV17GROUPMESSAGETAGS.TimeStamp.name(), curNodeTemp));
		msg.strParentOrderId = getTagValueByTagName(eV17GROUPMESSAGETAGS.OrderRefId.name(), curNodeTemp);
		msg.MessageRefId = getTagValueByTagName(eV17GROUPMESSAGETAGS.MessageRefId.name(), curNodeTemp);
		try {
			// Enum.valueOf needs an exact, case-sensitive match, so "broadcast" also falls back to
			// Broadcast.
			msg.Type = Enum.valueOf(GroupMessage.EnumMessageType.class, getTagValueByTagName(eV17GROUPMESSAGETAGS.Type.name(), curNodeTemp));
		} catch(IllegalArgumentException e ) {
			msg.Type = GroupMessage.EnumMessageType.Broadcast;
		}
		msg.Receiver = getTagValueByTagName(eV17GROUPMESSAGETAGS.Receiver.name(), curNodeTemp);
		msg.Message = getTagValueByTagName(eV17GROUPMESSAGETAGS.Message.name(), curNodeTemp);
		
		return msg;
	}
	
	/**
	 * Parses the first node of a group invite ack list and returns it as a GroupInviteAck.
	 * An unknown status falls back to Join.
	 * @param nlChild
	 */
	static public GroupInviteAck parseGroupInviteAck(NodeList nlChild) {
		GroupInviteAck ack = new GroupInviteAck();
		Node curNodeTemp = nlChild.item(0);
		
		ack.cTimeStamp = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV17GROUPINVITEACKTAGS.TimeStamp.name(), curNodeTemp));
		ack.strParentOrderId = getTagValueByTagName(eV17GROUPINVITEACKTAGS.GroupRefId.name(), curNodeTemp);
		
		NodeList nlGroupMessage = ((Element)curNodeTemp).getElementsByTagName(eV30FMTAGS.Fm.name());
		if (0 < nlGroupMessage.getLength()) {
			ack.fromUserInfo = parseFmTag(nlGroupMessage.item(0));
			// The status is read only when an Fm node exists, because it is stored on the sender's
			// info. Without Fm there is nowhere to put it, and it is not read.
			ack.fromUserInfo.eType = EnumContactType.GUEST;
			ack.fromUserInfo.strParentOrderId = ack.strParentOrderId;
			try {
				ack.fromUserInfo.orderState = Enum.valueOf(OrderState.class, getTagValueByTagName(eV17GROUPINVITEACKTAGS.Status.name(), curNodeTemp));
			} catch (IllegalArgumentException e) {
				ack.fromUserInfo.orderState = OrderState.Join;
			}
		}
		return ack;
	}

	/**********************************************************************************************************************************
	 * Parse V30 XML - Search Store
	 *********************************************************************************************************************************
	 */
	/**
	 * Parses a store search response and returns the results of its "LBS" folder,
	 * or null if there is none.
	 * @param XML
	 * @throws org.xml.sax.SAXException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws org.w3c.dom.DOMException
	 */
	static public StoreSearchResults parseStoreSearchXml(String XML) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document db = getDOMParser(XML);
		NodeList nlFolder = db.getElementsByTagName(eV30STORESEARCHTAGS.Folder.name());
		for (int i = 0; i < nlFolder.getLength(); ++i) {
			Node nodeFolder = nlFolder.item(i);
			// Only the first folder whose name is "LBS", in any case, is turned into results; the
			// method returns inside the loop. Other folders are skipped.
			if (!"LBS".equalsIgnoreCase(getTagValueByTagName(eV30STORESEARCHTAGS.name.name(), nodeFolder))) {
				continue;
			}

			StoreSearchResults results = new StoreSearchResults();
			try {
				// A missing or non-numeric centre coordinate becomes 0.0 instead of failing the
				// whole parse.
				results.dCenterLng = Double.valueOf(getTagValueByTagName(eV30STORESEARCHTAGS.longitude.name(), nodeFolder));
			} catch (NumberFormatException e) {
				results.dCenterLng = 0.0;
			}
			try {
				results.dCenterLat = Double.valueOf(getTagValueByTagName(eV30STORESEARCHTAGS.latitude.name(), nodeFolder));
			} catch (NumberFormatException e) {
				results.dCenterLat = 0.0;
			}

			// Parse paging information
			Element elementFolder = (Element) nodeFolder;
			NodeList nlSchema = elementFolder.getElementsByTagName(eV30STORESEARCHTAGS.SchemaData.name());
			// Only the first SchemaData under the folder is read for paging. Because the search is
			// by descendant, this can pick up a Placemark's SchemaData if the folder has none of
			// its own.
			if (0 < nlSchema.getLength()) {
				NodeList nlData = ((Element) nlSchema.item(0)).getElementsByTagName(eV30STORESEARCHTAGS.SimpleData.name());
				for (int j = 0; j < nlData.getLength(); ++j) {
					Node nodeData = nlData.item(j);
					NamedNodeMap attributes = nodeData.getAttributes();
					if (0 < attributes.getLength()) {
						try {
							// The SimpleData kind comes from the first attribute, whatever its
							// name. An attribute value that is not an eV30STORESEARCHTAGS constant
							// throws IllegalArgumentException, caught below, so unknown entries
							// are dropped.
							eV30STORESEARCHTAGS eTag = Enum.valueOf(eV30STORESEARCHTAGS.class, attributes.item(0).getNodeValue());
							switch (eTag) {
							case total:
								try {
									results.iTotalStores = Integer.valueOf(getTagValue(nodeData));
								} catch (NumberFormatException e) {
									results.iTotalStores = 0;
								}
								break;
							case perPage:
								try {
									results.iStorePerPage = Integer.valueOf(getTagValue(nodeData));
								} catch (NumberFormatException e) {
									results.iStorePerPage = 0;
								}
								break;
							case totPage:
								try {
									results.iTotalPage = Integer.valueOf(getTagValue(nodeData));
								} catch (NumberFormatException e) {
									results.iTotalPage = 0;
								}
								break;
							case curPage:
								try {
									results.iCurrentPage = Integer.valueOf(getTagValue(nodeData));
								} catch (NumberFormatException e) {
									results.iCurrentPage = 0;
								}
								break;
							default:
								break;
							}
						} catch (IllegalArgumentException e) {
							// unknown data name, skip it
						}
					}
				}
			}

			// Parse stores
			NodeList nlPlacemark = elementFolder.getElementsByTagName(eV30STORESEARCHTAGS.Placemark.name());
			for (int j = 0; j < nlPlacemark.getLength(); ++j) {
				Node nodePlacemark = nlPlacemark.item(j);
				StoreAppStoreInfo store = new StoreAppStoreInfo();
				store.strName = getTagValueByTagName(eV30STORESEARCHTAGS.name.name(), nodePlacemark);
				if ("1".equalsIgnoreCase(getTagValueByTagName(eV30STORESEARCHTAGS.visibility.name(), nodePlacemark))) {
					store.bVisible = true;
				} else {
					store.bVisible = false;
				}
				store.strAddress = getTagValueByTagName(eV30STORESEARCHTAGS.address.name(), nodePlacemark);
				store.strPhone = getTagValueByTagName(eV30STORESEARCHTAGS.phoneNumber.name(), nodePlacemark);
				// The phone number doubles as the SIP account.
				store.strSipAccount = store.strPhone;
				// The description is used as the introduction first; an introduction SimpleData
				// entry later overwrites it.
				store.strIntroduction = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV30STORESEARCHTAGS.description.name(), nodePlacemark));
				try {
					store.dLongitude = Double.valueOf(getTagValueByTagName(eV30STORESEARCHTAGS.longitude.name(), nodePlacemark));
				} catch (NumberFormatException e) {
					store.dLongitude = 0.0;
				}
				try {
					store.dLatitude = Double.valueOf(getTagValueByTagName(eV30STORESEARCHTAGS.latitude.name(), nodePlacemark));
				} catch (NumberFormatException e) {
					store.dLatitude = 0.0;
				}

				NodeList nlStoreSchema = ((Element) nodePlacemark).getElementsByTagName(eV30STORESEARCHTAGS.SchemaData.name());
				if (0 < nlStoreSchema.getLength()) {
					NodeList nlStoreData = ((Element) nlStoreSchema.item(0)).getElementsByTagName(eV30STORESEARCHTAGS.SimpleData.name());
					for (int k = 0; k < nlStoreData.getLength(); ++k) {
						Node nodeData = nlStoreData.item(k);
						NamedNodeMap attributes = nodeData.getAttributes();
						if (0 < attributes.getLength()) {
							try {
								eV30STORESEARCHTAGS eTag = Enum.valueOf(eV30STORESEARCHTAGS.class, attributes.item(0).getNodeValue());
								switch (eTag) {
								case isWelfare:
									store.bWelfare = "true".equalsIgnoreCase(getTagValue(nodeData));
									break;
								case isRegister:
									if ("true".equalsIgnoreCase(getTagValue(nodeData))) {
										store.eStoreDataType = EnumStoreDataType.Registered;
									} else {
										store.eStoreDataType = EnumStoreDataType.diy;
									}
									break;
								case withVideo:
									store.bHasVideo = "true".equalsIgnoreCase(getTagValue(nodeData));
									break;
								case icon:
									store.strIconPathName = getTagValue(nodeData);
									break;
								case introduction:
									store.strIntroduction = getTagValue(nodeData);
									break;
								case store_type: {
									// store_type is comma-separated and category is
									// space-separated. The two lists are paired by index, so the
									// k-th type takes the k-th category label.
									String[] astrTypes = getTagValue(nodeData).split(",");
									store.alCategorys.clear();
									store.alCategorys.addAll(Arrays.asList(astrTypes));
									break;
								}
								case category: {
									String[] astrCategories = getTagValue(nodeData).split(" ");
									store.alCategoryStrings.clear();
									store.alCategoryStrings.addAll(Arrays.asList(astrCategories));
									break;
								}
								case distance:
									// distance comes in km, kept in meters
									try {
										// Example: "1.25" km gives 1250.0 m.
										store.fDistance = (float) (Double.parseDouble(getTagValue(nodeData)) * 1000.0);
									} catch (NumberFormatException e) {
										store.fDistance = 0.0F;
									}
									break;
								case order_type:
									try {
										store.eOrderType = Enum.valueOf(EnumOrderType.class, getTagValue(nodeData));
									} catch (IllegalArgumentException e) {
										// An unknown or empty order_type falls back to App.
										store.eOrderType = EnumOrderType.App;
									}
									break;
								case deliver_type: {
									String[] astrDeliverTypes = getTagValue(nodeData).split(",");
									store.alDeliverTypes.clear();
									for (int m = 0; m < astrDeliverTypes.length; ++m) {
										store.alDeliverTypes.add(EnumDeliverType.fromString(astrDeliverTypes[m]));
									}
									break;
								}
								case sID:
									store.strId = getTagValue(nodeData);
									break;
								case discText:
									store.strDiscountText = getTagValue(nodeData);
									break;
								case WTime:
									store.strOpenHours = getTagValue(nodeData);
									// parseOpenHours fills the map from the raw text; the raw
									// string is kept alongside it.
									StoreAppUtils.parseOpenHours(store.strOpenHours, store.ilhmOpenHours);
									break;
								case nDTime:
									store.strNonDeliverTime = getTagValue(nodeData);
									StoreAppUtils.parseOpenHours(store.strNonDeliverTime, store.ilhmNonDeliverTime);
									break;
								default:
									break;
								}
							} catch (IllegalArgumentException e) {
								// unknown data name, skip it
							}
						}
					}
				}

				// Every store goes to "all" and to the map of each of its categories
				IndexLinkedHashMap<String, StoreAppStoreInfo> ilhmStores = results.ilhmCategoryStoreMap.get("all");
				if (null == ilhmStores) {
					ilhmStores = new IndexLinkedHashMap<String, StoreAppStoreInfo>();
					results.ilhmCategoryStoreMap.put("all", ilhmStores);
					// The "all" bucket is created with the first store, so it exists only when at
					// least one Placemark was found.
					results.ilhmCategoryStringMap.put("all", "\u5168\u90e8");
				}
				// Stores are keyed by strId. A store without sID, or two stores sharing an id,
				// overwrite each other in every bucket.
				ilhmStores.put(store.strId, store);
				for (int k = 0; k < store.alCategorys.size(); ++k) {
					String strCategory = store.alCategorys.get(k);
					if (null != strCategory && 0 < strCategory.length()) {
						ilhmStores = results.ilhmCategoryStoreMap.get(strCategory);
						if (null == ilhmStores) {
							ilhmStores = new IndexLinkedHashMap<String, StoreAppStoreInfo>();
							results.ilhmCategoryStoreMap.put(strCategory, ilhmStores);
							// A label is recorded only when the category bucket is first created
							// and a label exists at the same index. Later stores never change it.
							if (k < store.alCategoryStrings.size()) {
								results.ilhmCategoryStringMap.put(strCategory, store.alCategoryStrings.get(k));
							}
						}
					}
					// This sits outside the non-empty check. For an empty category entry, the
					// store is put again into whichever bucket was last fetched, which is "all" or
					// a previous category.
					ilhmStores.put(store.strId, store);
				}
			}
			return results;
		}
		// null means no LBS folder was found. An LBS folder with no stores still returns results,
		// with empty maps.
		return null;
	}

	/**
	 * Returns the first "location" node with both lat and lng as a Location,
	 * or null if there is none.
	 * @param XML
	 * @throws org.xml.sax.SAXException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws org.w3c.dom.DOMException
	 */
	static public Location parseGoogleLocationXml(String XML) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document db = getDOMParser(XML);
		NodeList nl = db.getElementsByTagName("location");
		for (int i = 0; i < nl.getLength(); ++i) {
			Node nodeTemp = nl.item(i);
			String strLat = getTagValueByTagName("lat", nodeTemp);
			String strLng = getTagValueByTagName("lng", nodeTemp);
			// A location missing lat or lng is skipped and the next one is tried. This relies on
			// getTagValueByTagName returning an empty string for an absent tag.
			if (0 != strLat.length() && 0 != strLng.length()) {
				// The "passive" provider name only labels the Location; no provider is queried.
				Location location = new Location("passive");
				// A non-numeric value throws NumberFormatException out of this method; nothing
				// here catches it.
				location.setLatitude(Double.valueOf(strLat));
				location.setLongitude(Double.valueOf(strLng));
				return location;
			}
		}
		return null;
	}
}
