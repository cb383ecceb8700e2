/*
 * Fixed debug switches: inDebug always reports false, and database debug printing starts off.
 */
package com.fendevan.storeapp.general;

public class BuildConfigWrapper
{
    public static boolean printDBDebug = false;

	public static boolean inDebug() {
		return false;
	}
}
