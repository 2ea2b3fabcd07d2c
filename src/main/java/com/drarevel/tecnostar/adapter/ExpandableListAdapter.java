/*
 * Supplies a two-level menu to an ExpandableListView. Header items come from a list, and each
 * header's children come from a map keyed by that header object. Group positions index the header
 * list. Child lookups first fetch the header at that position and then use it as the map key, so
 * the map's keys must be those header objects or equal to them by equals and hashCode. Headers
 * show only their bold name, while children show a name and an image resource.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.MenuModel;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MenuModel> listDataHeader; // header items
    // child items keyed by their header item
    private HashMap<MenuModel, List<MenuModel>> listDataChild;

    public ExpandableListAdapter(Context context, List<MenuModel> listDataHeader, HashMap<MenuModel, List<MenuModel>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public MenuModel getChild(int groupPosition, int childPosititon) {
        // Throws a NullPointerException when the header has no map entry. The list view asks only
        // for children below getChildrenCount, which returns 0 in that case.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = getChild(groupPosition, childPosition).menuName;
        int img = getChild(groupPosition, childPosition).img;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout parameters declared in the XML are
            // not applied.
            convertView = infalInflater.inflate(R.layout.list_group_child, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        ImageView imgChild = (ImageView) convertView.findViewById(R.id.imgChild);

        txtListChild.setText(childText);
        // img is used directly as a drawable resource id.
        imgChild.setImageResource(img);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount=0;

        // A header with no map entry counts as having no children, so it renders as a group that
        // cannot expand into anything.
        if (this.listDataChild.get(this.listDataHeader.get(groupPosition))== null)
        {
            childrenCount=0;
        }
        else
        {
            childrenCount= this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
        }

        return childrenCount;
    }

    @Override
    public MenuModel getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition).menuName;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_header, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        ImageView imgListHeader = (ImageView) convertView.findViewById(R.id.imgHeader);
        // The bold typeface is set on every bind because the header view may be recycled.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions, which change when items move, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
