/*
 * Lets the user pick an exam year from a two-level list and sends it back to the calling screen.
 * initView builds three near years and a fourth group whose children are sixteen later years. It
 * marks the year passed in under "NceeYear" and gives the arrays and both selection maps to the
 * inner adapter by reference. The click handlers change those shared maps, the selected positions
 * and year, then call notifyDataSetChanged so the rows redraw. Commit returns year with
 * RES_CODE_SET_NCEE_YEAR_SUCCESS, and back closes without a result.
 */
package com.braravik.LearningCenter.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.main.AbstractActivity;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Desc: 用户信息修改-高考年份
 */

public class NceeYearActivity extends AbstractActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener{

    /**
     * Group labels. Index 3 starts as "其他" and becomes the current year plus 3 on the first tap of
     * that group; the adapter holds this same array, so the new label shows after a refresh.
     */
    private String[] mainYear;
    /**
     * Children per group. Rows 0 to 2 are empty, so only group 3 can expand; it holds the current
     * year plus 4 through plus 19.
     */
    private String[][] otherYear;
    /**
     * Year returned on commit; it stays null until a group or child is tapped, even if a year was
     * passed in.
     */
    private String year;

    private MyExpandableListAdapter adapter;

    /**
     * Check state keyed by group index, and by child index within group 3; both maps are shared
     * with the adapter, which reads them while drawing.
     */
    private HashMap<Integer, Boolean> isGroupSelect;
    private HashMap<Integer, Boolean> isChildSelect;

    /**
     * Index of the checked group or child, or -1 for none; after any click handler at most one of
     * the two is set.
     */
    private int selectGroupPosition = -1;
    private int selectChildPosition = -1;

    /**
     * Whether group 3 has already been relabelled and opened once.
     */
    private boolean isOtherYearShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ncee_year);
        initView();
    }

    public void initView(){
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_title_content);
        tvBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.user_detail_info_necc_year);

        TextView tvCommit = (TextView) findViewById(R.id.tv_action_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setOnClickListener(this);

        // May be null, in which case the equals checks below match nothing and no row starts
        // checked.
        String nceeYear = getIntent().getStringExtra("NceeYear");

        isGroupSelect = new HashMap<>();
        isChildSelect = new HashMap<>();

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        mainYear = new String[]{String.valueOf(currentYear), String.valueOf(currentYear + 1), String.valueOf(currentYear + 2), "其他"};
        otherYear = new String[][]{{}, {}, {},
                {String.valueOf(currentYear + 4), String.valueOf(currentYear + 5), String.valueOf(currentYear + 6),
                        String.valueOf(currentYear + 7), String.valueOf(currentYear + 8), String.valueOf(currentYear + 9),
                        String.valueOf(currentYear + 10), String.valueOf(currentYear + 11), String.valueOf(currentYear + 12),
                        String.valueOf(currentYear + 13), String.valueOf(currentYear + 14), String.valueOf(currentYear + 15),
                        String.valueOf(currentYear + 16), String.valueOf(currentYear + 17), String.valueOf(currentYear + 18),
                        String.valueOf(currentYear + 19)}};
        for (int i = 0; i < mainYear.length; i++) {
            if (mainYear[i].equals(nceeYear)) {
                isGroupSelect.put(i, true);
                selectGroupPosition = i;
            } else {
                isGroupSelect.put(i, false);
            }
            // Group 3 stands for currentYear+3 once relabelled, so a passed year of Y+3 checks it
            // here; the first test cannot match because the label still reads "其他".
            if (i == mainYear.length - 1 && String.valueOf(currentYear + i).equals(nceeYear)) {
                isGroupSelect.put(i, true);
                selectGroupPosition = i;
            }
        }
        // Only row 3 has entries, so child keys 0 to 15 stand for Y+4 through Y+19; for example, a
        // passed Y+6 sets key 2. Keys carry no group index, which works only because a single
        // group has children.
        for (String[] others : otherYear) {
            for (int j = 0; j < others.length; j++) {
                if (others[j].equals(nceeYear)) {
                    isChildSelect.put(j, true);
                    selectChildPosition = j;
                } else {
                    isChildSelect.put(j, false);
                }
            }
        }
        ExpandableListView nceeYearExpLv = (ExpandableListView) findViewById(R.id.exlv_necc_year);
        nceeYearExpLv.setGroupIndicator(null);
        adapter = new MyExpandableListAdapter(this, mainYear, otherYear, isGroupSelect, isChildSelect);
        adapter.getGroupView(0, false, null, null);
        adapter.getGroupView(1, false, null, null);
        adapter.getGroupView(2, false, null, null);
        nceeYearExpLv.setAdapter(adapter);
        nceeYearExpLv.setOnChildClickListener(this);
        nceeYearExpLv.setOnGroupClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view != null){
            int id = view.getId();
            switch (id){
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    finish();
                    break;
                // Sends year as it is; if no row was tapped, the extra is null.
                case R.id.tv_action_commit:
                    Intent intent = new Intent();
                    intent.putExtra("NceeYear",year);
                    setResult(ResultCode.RES_CODE_SET_NCEE_YEAR_SUCCESS, intent);
                    finish();
                    break;
            }
        }
    }


    /**
     * Moves the check to the tapped child and clears any group check. The year is read from row 3
     * whatever groupPosition is, because no other group has children, so child 2 gives Y+6.
     * Returning false leaves the list's default child-click handling in place.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        if (selectGroupPosition != -1) {
            isGroupSelect.put(selectGroupPosition, false);
            selectGroupPosition = -1;
        }
        isChildSelect.put(selectChildPosition,false);
        isChildSelect.put(childPosition, true);

        selectChildPosition = childPosition;

        year = otherYear[3][childPosition];
        adapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Groups 0 to 2 become the selection at once. The first tap on group 3 only relabels it to Y+3
     * and returns false, which lets the list expand it and show the later years. Later taps select
     * Y+3 and return true, which consumes the click so the group does not collapse.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        if (groupPosition != 3) {
            if (selectChildPosition != -1) {
                isChildSelect.put(selectChildPosition, false);
                selectChildPosition = -1;
            }
            isGroupSelect.put(selectGroupPosition, false);
            isGroupSelect.put(groupPosition, true);
            selectGroupPosition = groupPosition;

            year = mainYear[groupPosition];
            adapter.notifyDataSetChanged();
            return false;
        } else {
            if (!isOtherYearShow) {
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                mainYear[3] = String.valueOf(currentYear + 3);
                isOtherYearShow = true;
                adapter.notifyDataSetChanged();
                return false;
            } else {
                if (selectChildPosition != -1) {
                    isChildSelect.put(selectChildPosition, false);
                    selectChildPosition = -1;
                }
                isGroupSelect.put(selectGroupPosition, false);
                isGroupSelect.put(groupPosition, true);
                selectGroupPosition = groupPosition;

                year = mainYear[groupPosition];
                adapter.notifyDataSetChanged();
                return true;
            }
        }
    }


    /**
     * Draws rows from the arrays and maps it was given and copies none of them, so the activity's
     * edits followed by notifyDataSetChanged are what change the display.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private String[] groups;
        private String[][] children;
        private LayoutInflater mLayoutInflater;

        private HashMap<Integer, Boolean> selectedGroupData;
        private HashMap<Integer, Boolean> selectedChildData;

        public MyExpandableListAdapter(Context mContext, String[] groups, String[][] children, HashMap<Integer, Boolean> selectedGroupData, HashMap<Integer, Boolean> selectedChildData) {
            this.groups = groups;
            this.children = children;

            mLayoutInflater = LayoutInflater.from(mContext);
            this.selectedGroupData = selectedGroupData;
            this.selectedChildData = selectedChildData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children[groupPosition][childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions; the arrays never change length or order, which hasStableIds
            // relies on.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children[groupPosition].length;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ItemHolder itemHolder;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_user_info_custom, null);

                itemHolder = new ItemHolder();

                itemHolder.tvNceeYear = (TextView) convertView.findViewById(R.id.tv_goal_university_name);
                itemHolder.ivIsSelected = (ImageView) convertView.findViewById(R.id.iv_is_selected);

                convertView.setTag(itemHolder);
            } else {
                // A recycled row may carry a check from another child, so the check is hidden
                // first and shown again only if this child is selected.
                itemHolder = (ItemHolder) convertView.getTag();
                itemHolder.ivIsSelected.setVisibility(View.INVISIBLE);
            }
            // Every child index from 0 to 15 was put into the map in initView, so this lookup has
            // a value to unbox.
            if (selectedChildData.get(childPosition)) {
                itemHolder.ivIsSelected.setVisibility(View.VISIBLE);
            }

            itemHolder.tvNceeYear.setText(getChild(groupPosition, childPosition).toString());

            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }


        @Override
        public int getGroupCount() {
            return groups.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_user_info_custom, null);

                groupHolder = new GroupHolder();

                groupHolder.tvNceeYear = (TextView) convertView.findViewById(R.id.tv_goal_university_name);
                groupHolder.ivIsSelected = (ImageView) convertView.findViewById(R.id.iv_is_selected);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
                groupHolder.ivIsSelected.setVisibility(View.INVISIBLE);
            }
            groupHolder.tvNceeYear.setText(getGroup(groupPosition).toString());

            // The "其他" label never shows a check, even when group 3 is marked for Y+3.
            if(!groups[groupPosition].equals("其他")){
                if(selectedGroupData.get(groupPosition)){
                    groupHolder.ivIsSelected.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
    /**
     * Keeps a row's year text and check icon in its tag so recycled views skip findViewById;
     * GroupHolder has the same shape for group rows.
     */
    class ItemHolder {
        public TextView tvNceeYear;
        public ImageView ivIsSelected;
    }
    class GroupHolder {
        public TextView tvNceeYear;
        public ImageView ivIsSelected;
    }
}
