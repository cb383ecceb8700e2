package com.fendevan.storeapp.general;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItem;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static helpers that turn server XML responses into store app data objects.
 */
public class StoreAppXmlParser {
    public static final String STR_POINTSROUTEPROVIDER = "googlemapweb";

    @SuppressWarnings("unused")
    private static final String TAG = "StoreAppXmlParser";

    public static String parseRegisterResult(String xml) throws SAXException, XmlPullParserException, IOException, DOMException {
    	Document doc = getDOMParser(xml);
    	NodeList nl = doc.getElementsByTagName("Result");
    	
    	// Returns "" when the response has no Result element.
    	if(nl.getLength() > 0) return StoreAppXmlParser.getTagValue(nl.item(0));
    	else return "";
    }
	/**
	 * Parses an XML string into a DOM Document. Returns null if no builder can be configured,
	 * while malformed XML throws SAXException. The bytes use the platform default charset.
	 */
	public static Document getDOMParser(final String xml) throws SAXException, DOMException, IOException {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved where the parser allows turning them off
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
			// Merges adjacent text nodes so each tag value reads as one text node.
			doc.getDocumentElement().normalize();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			doc = null;
		}
		return doc;
	}

    /**
     * Builds a menu item from one item node: texts, promotion dates, prices and one option per
     * Option1 entry.
     */
    public static StoreAppMenuItem parseMenuItem(final Node node) {
        StoreAppMenuItem menuitem = new StoreAppMenuItem();
        int i, isize;
        String[] arTmpCost, arStr;

        menuitem.strItemId = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Id.name(), node);
        menuitem.strCategory = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Category.name(), node);
        menuitem.strName = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Name.name(), node);
        menuitem.strImagePathName = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Img.name(), node);
        menuitem.strImageBigPathName = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.ImageBig.name(), node);
        menuitem.strHtmlDesc = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.DescDetail.name(), node);

        // A CDATA-wrapped description loses its 9-character "<![CDATA[" prefix and 3-character
        // "]]>" suffix, so "<![CDATA[<b>x</b>]]>" becomes "<b>x</b>".
        if(menuitem.strHtmlDesc.startsWith("<![CDATA[")) menuitem.strHtmlDesc = menuitem.strHtmlDesc.substring(9, menuitem.strHtmlDesc.length() - 3);
        // Relative "../" paths in the HTML are turned into absolute paths under the menu image
        // URL.
        menuitem.strHtmlDesc = menuitem.strHtmlDesc.replace("../", StoreAppConfig.getMenuImageURL(""));
        menuitem.strDescription = StoreAppUtils.replaceMacCRToLF(StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.MenuDescription.name(), node));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both promotion bounds start at the corrected current time. If the start date parses but
        // the end date does not, the start keeps its parsed value.
        Calendar calPromStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
        Calendar calPromEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
        try {
        	calPromStartDateTime.setTime(sdf.parse(StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.PromoteStartDate.name(), node)));
        	calPromEndDateTime.setTime(sdf.parse(StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.PromoteEndDate.name(), node)));
        } catch (ParseException pe) {
            // missing or malformed dates keep the current time
        }

        Double dbItemPrice = 0.0d, dbItemPromodPrice = 0.0d;
        String strItemPrice = "", strItemPromotionPrice = "";
        strItemPrice = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Price.name(), node);
        strItemPromotionPrice = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.PromotePrice.name(), node);

        // prices are either a plain number or a comma separated list of "key$price" entries
        try {
            if(strItemPrice!= null && strItemPrice.length() > 0) {
    			menuitem.ilhmPrize.clear();
    			arStr = strItemPrice.contains(",") ? strItemPrice.split(","):new String[] {strItemPrice};
            	for(String strTmpPrice:arStr) {
            		if (strTmpPrice.contains("$")) {
                		// For an entry "L$120" this stores 120.0 under the full entry string
                		// "L$120".
                		dbItemPrice = Double.parseDouble(strTmpPrice.split("\\$")[1]);
                		menuitem.ilhmPrize.put(strTmpPrice,dbItemPrice);
            		} else dbItemPrice = Double.parseDouble(strItemPrice);
            	}
            }
            if (strItemPromotionPrice!= null && strItemPromotionPrice.length() > 0) {
    			menuitem.ilhmPromotePrize.clear();
    			arStr = strItemPromotionPrice.contains(",") ? strItemPromotionPrice.split(","):new String[] {strItemPromotionPrice};
            	for(String strTmpPrice:arStr) {
            		if (strTmpPrice.contains("$")) {
            			arTmpCost = strTmpPrice.split("\\$");
                		dbItemPrice = Double.parseDouble(arTmpCost[1]);
                		// For promotion entries the key is only the part before "$". An entry like
                		// "$80" is stored under key "0".
                		if(arTmpCost[0].length() == 0) menuitem.ilhmPrize.put("0",dbItemPrice);
                		else menuitem.ilhmPrize.put(arTmpCost[0],dbItemPrice);
            		} else dbItemPrice = Double.parseDouble(strItemPromotionPrice);
            	}
            }
            // This parses the whole promotion string, so a list like "a$1,b$2" or an empty value
            // ends in the catch below. There, key "0" is stored with whatever promotion price was
            // parsed so far, 0.0 by default.
            dbItemPromodPrice = Double.parseDouble(strItemPromotionPrice);
	    } catch (final NumberFormatException nfe) {
	    	menuitem.ilhmPromotePrize.put("0",dbItemPromodPrice);
        }

        // one option per entry of Option1, with id from Sn and image from Img
        String[] arstrOptName = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Option1.name(), node).split(",");
        if(arstrOptName!=null && arstrOptName.length>0){
            String[] arstrOptId = getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Sn.name(), node).split(",");
            String[] arstrOptImg = getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Img.name(), node).split(",");

            // Options are paired by index, and only as many as both names and ids allow. The image
            // list is read at the same index and has to be at least that long.
            isize = Math.min(arstrOptName.length, arstrOptId.length);
            for (i=0; i < isize; i++) {
                StoreAppMenuItemOption menuOption = new StoreAppMenuItemOption();
                menuOption.strOptionId = arstrOptId[i];
                menuOption.strImagePathName = arstrOptImg[i];
                menuOption.strOptionName = arstrOptName[i];
                // dbItemPrice holds the last value parsed by either price loop, so a promotion
                // entry overrides the normal price here.
                menuOption.ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, dbItemPrice);
                menuOption.ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.PROMOTION,dbItemPromodPrice);
                menuOption.dtPromoDate.dtStartDateTime = calPromStartDateTime;
                menuOption.dtPromoDate.dtEndDateTime = calPromEndDateTime;
                // Options with the same id replace earlier ones.
                menuitem.ilhmSubItems.put(menuOption.strOptionId, menuOption);
            }
        }
        return menuitem;
    }


}
