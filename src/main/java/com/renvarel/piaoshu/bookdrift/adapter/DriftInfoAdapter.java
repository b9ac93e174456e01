/*
 * Feeds an expandable list with drift records grouped by user. Each GroupDriftInfo becomes a
 * header row showing a user name and status, and each DriftInfo in its list becomes a child row
 * with a time, content, optional extra text and an optional book cover. Counts and items are read
 * straight from the list given to the constructor, so changes to that list appear only after the
 * list view is notified. The type number fixed at construction picks the label shown before every
 * group's user name. Tapping a user name opens OthersInfoActivity for that user.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.domain.DriftInfo;
import com.renvarel.piaoshu.bookdrift.domain.GroupDriftInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DriftInfoAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<GroupDriftInfo> parentData;
    /**
     * A value of 1 labels every group's user as a buyer ("买入者："); any other value labels them as
     * borrowers ("借阅者：").
     */
    private int fee_type;


    public DriftInfoAdapter(Context context, List<GroupDriftInfo> parentData, int type) {
        this.context = context;
        this.parentData = parentData;
        this.fee_type = type;
    }

    @Override
    public int getGroupCount() {
        return parentData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group must have a non-null drift list; an empty list gives a header with no
        // children.
        return parentData.get(groupPosition).getDriftInfoList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parentData.get(groupPosition).getDriftInfoList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids restart at 0 in each group; hasStableIds
        // returning false tells the list not to treat them as identities across data changes.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // A recycled row already carries its GroupHolder as its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_drift_info, null, false);
            groupHolder = new GroupHolder();
            groupHolder.tv_drift_user = (TextView) convertView.findViewById(R.id.drift_user);
            groupHolder.tv_drift_status = (TextView) convertView.findViewById(R.id.drift_status);
            groupHolder.group_divider = convertView.findViewById(R.id.group_divider);
            groupHolder.user_type = (TextView) convertView.findViewById(R.id.user_type);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        final GroupDriftInfo groupDriftInfo = (GroupDriftInfo) getGroup(groupPosition);

        groupHolder.tv_drift_user.setText(groupDriftInfo.getBd_user_name());
        groupHolder.tv_drift_status.setText(groupDriftInfo.getBd_str_status());

        // Only the first header hides its divider, so the list starts without a leading line;
        // group 0 gets GONE and groups 1, 2, … get VISIBLE. Both branches are needed because a
        // recycled row keeps its last visibility.
        if (groupPosition == 0) {
            groupHolder.group_divider.setVisibility(View.GONE);
        } else {
            groupHolder.group_divider.setVisibility(View.VISIBLE);
        }

        if (fee_type == 1) {
            groupHolder.user_type.setText("买入者：");
        } else {
            groupHolder.user_type.setText("借阅者：");
        }

        // The listener is replaced on every bind and captures this bind's groupDriftInfo, so a
        // recycled header opens the user it currently shows.
        groupHolder.tv_drift_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OthersInfoActivity.class);
                intent.putExtra("user_no", groupDriftInfo.getBd_user_no());
                intent.putExtra("user_nick", groupDriftInfo.getBd_user_name());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHoler;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drift_info, null, false);
            childHoler = new ChildHolder();
            childHoler.tv_drift_time = (TextView) convertView.findViewById(R.id.drift_time);
            childHoler.tv_drift_content = (TextView) convertView.findViewById(R.id.drift_detail);
            childHoler.tv_drift_addition = (TextView) convertView.findViewById(R.id.text_addition);
            childHoler.iv_book = (ImageView) convertView.findViewById(R.id.book_img);
            convertView.setTag(childHoler);
        } else {
            childHoler = (ChildHolder) convertView.getTag();
        }
        DriftInfo driftInfo = (DriftInfo) getChild(groupPosition, childPosition);
        childHoler.tv_drift_time.setText(driftInfo.getDrift_time());
        childHoler.tv_drift_content.setText(driftInfo.getDrift_content());
        String drift_addition = driftInfo.getDrift_addition();
        // A null or empty addition hides its text view; the else branch must set VISIBLE again
        // because the recycled row may have been hidden by an earlier bind.
        if (drift_addition == null || "".equals(drift_addition)) {
            childHoler.tv_drift_addition.setVisibility(View.GONE);
        } else {
            childHoler.tv_drift_addition.setVisibility(View.VISIBLE);
            childHoler.tv_drift_addition.setText(drift_addition);
        }
        String img_url = driftInfo.getBook_img_url();
        // Same hide-or-show rule for the cover; when shown, Picasso displays book_default while
        // loading and if the load fails.
        if (img_url == null || "".equals(img_url)) {
            childHoler.iv_book.setVisibility(View.GONE);
        } else {
            childHoler.iv_book.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(img_url)
                    .placeholder(R.drawable.book_default)
                    .error(R.drawable.book_default)
                    .into(childHoler.iv_book);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only; their taps are not treated as selections.
        return false;
    }

    class GroupHolder {
        TextView tv_drift_user;
        TextView tv_drift_status;
        View group_divider;
        TextView user_type;
    }

    class ChildHolder {
        TextView tv_drift_time;
        TextView tv_drift_content;
        TextView tv_drift_addition;
        ImageView iv_book;
    }
}
