/*
 * An adapter with no groups and no children. Because its group count is zero, the list never asks
 * it for a row view.
 */
package com.fendevan.storeapp.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * An adapter with no groups. Setting it on an ExpandableListView clears the list without
 * keeping the previous adapter or its data.
 */
public class EmptyExpandableListAdapter extends BaseExpandableListAdapter {

    @Override
    public int getGroupCount() {
        // The list reads this first. With zero groups it never calls getGroupView or getChildView,
        // so returning convertView from them is never reached.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are just the positions. That matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Kept false, like every other answer here, so the adapter offers nothing to select.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
