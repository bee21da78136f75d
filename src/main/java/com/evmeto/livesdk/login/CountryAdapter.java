/*
 * Feeds an ExpandableListView with one group per letter, whose children are that letter's
 * countries. The two lists are parallel: countries.get(i) holds the entries shown under
 * letters.get(i), so both must have the same length and order. The adapter keeps the caller's list
 * objects as they are. Group rows are bare TextViews that show the letter, and child rows show a
 * country name and "+" followed by its prefix.
 */
package com.evmeto.livesdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;

import java.util.List;

/**
 * 按首字母分组的国家列表
 */
public class CountryAdapter extends BaseExpandableListAdapter {

    private final List<String> letters;
    /**
     * Indexed by group position. If this list is shorter than letters, getChildrenCount throws
     * IndexOutOfBoundsException for the extra groups.
     */
    private final List<List<CountryBean>> countries;
    private final LayoutInflater inflater;

    public CountryAdapter(List<String> letters, List<List<CountryBean>> countries, Context context) {
        this.letters = letters;
        this.countries = countries;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return letters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return countries.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return letters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return countries.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports false, so ids are not kept across data
        // changes.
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
        if (convertView == null) {
            // The group layout's root must be a TextView because it is cast directly below. A
            // reused convertView is rebound rather than inflated again.
            convertView = inflater.inflate(R.layout.douyu_layout_country_group, parent, false);
        }
        ((TextView) convertView).setText(letters.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.douyu_layout_country_item, parent, false);
        }
        // For a bean whose mobile_prefix is 86, the prefix view shows "+86".
        CountryBean bean = countries.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.country_name)).setText(bean.country);
        ((TextView) convertView.findViewById(R.id.country_prefix)).setText("+" + bean.mobile_prefix);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every country row can be selected, which lets child click listeners fire.
        return true;
    }
}
