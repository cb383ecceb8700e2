/*
 * Pairs SQL text built in a StringBuilder with its string arguments.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class SqlCmd {
	public StringBuilder sql = new StringBuilder();
	public ArrayList<String> alArg = new ArrayList<String>();
}
