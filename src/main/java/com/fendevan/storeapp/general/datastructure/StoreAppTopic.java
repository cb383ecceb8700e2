/*
 * One questionnaire topic holding an id, a title, a type that defaults to RATING, and both an
 * integer and a text response, which start at 0 and "".
 */
package com.fendevan.storeapp.general.datastructure;

public class StoreAppTopic {
	public enum EnumTopicType{RATING, TEXT};
	
	public String strTopicId = "";
	public String strTitle = "";
	public EnumTopicType eType = EnumTopicType.RATING;
	public int iResponse;
	public String strResponse = "";
	
	public StoreAppTopic(){
		this.strTopicId = "";
		this.strTitle = "";
		this.eType = EnumTopicType.RATING;
		this.iResponse = 0;
		this.strResponse = "";
	}
}
