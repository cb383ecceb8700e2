/*
 * Single-method callback through which a fragment is asked to respond to a back press, answering
 * with a boolean.
 */
package com.fendevan.storeapp.listeners;

public interface FragmentOnBackPressedListener {
    boolean fragmentOnBackPressed();
}
