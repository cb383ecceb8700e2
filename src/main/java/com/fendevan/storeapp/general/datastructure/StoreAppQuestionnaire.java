/*
 * Groups a questionnaire's topics under a brand id and an id, and always starts with an empty,
 * non-null topic list.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class StoreAppQuestionnaire {
	public String strBrandId = "";
	public String strId = "";
	public ArrayList<StoreAppTopic> alQuestions = null;
	
	public StoreAppQuestionnaire(){
		this.strBrandId = "";
		this.strId = "";
		this.alQuestions = new ArrayList<StoreAppTopic>();
	}
}
