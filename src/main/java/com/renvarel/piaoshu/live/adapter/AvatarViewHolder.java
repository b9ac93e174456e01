/*
 * Holds the round avatar view, looked up once from avatar_list_item, so AvatarAdapter's binds skip
 * repeated findViewById calls.
 */
package com.renvarel.piaoshu.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;

class AvatarViewHolder extends RecyclerView.ViewHolder {
    CircleImageView avatar;

    public AvatarViewHolder(View itemView) {
        super(itemView);
        avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
    }
}
