/*
 * Binds a list of NickAvatar entries to round avatar images in a RecyclerView, one item per list
 * entry. Each bind either loads the avatar with Picasso or resets the view to the default image,
 * then attaches a click handler that opens a user-info dialog through ShowUserInfoUtil. The
 * isLiveType value, fixed at construction, works with the current HX id to decide the flag passed
 * to that dialog. The list is held by reference, so changes to it appear only after the adapter is
 * notified.
 */
package com.renvarel.piaoshu.live.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.live.utils.ShowUserInfoUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {
    List<NickAvatar> avatarList;
    Context context;
    boolean isLiveType;
    public AvatarAdapter(Context context, List<NickAvatar> avatarList, boolean isLiveType) {
        this.avatarList = avatarList;
        this.context = context;
        this.isLiveType = isLiveType;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.avatar_list_item, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AvatarViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final NickAvatar nickAvatar = avatarList.get(position);
        // For a null entry or an empty avatar URL, no load is started and the default avatar is shown.
        if(nickAvatar != null && !"".equals(nickAvatar.getUserAvatar())){
        Picasso.with(context)
        .load(nickAvatar.getUserAvatar())
        .placeholder(R.drawable.default_avatar)
        .error(R.drawable.default_avatar)
        .into(holder.avatar);
        }else{
            // Cancelling matters because holders are recycled: a load still running for an earlier
            // position would otherwise land on this view after the default image is set.
            Picasso.with(context).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the avatar until the dialog is dismissed stops repeated taps from
                // opening several dialogs; both branches re-enable it in onDismiss.
                holder.avatar.setEnabled(false);
                // The flag passed is true only when the entry's user number equals the current HX
                // id and the adapter was built with isLiveType true.
                if(HXSDKHelper.getInstance().getHXId().equals(nickAvatar.getUserNo()) &  isLiveType){
                    ShowUserInfoUtil.showUserInfoDialog(context, nickAvatar, true, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            holder.avatar.setEnabled(true);
                        }
                    });
                }else{
                    ShowUserInfoUtil.showUserInfoDialog(context, nickAvatar, false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            holder.avatar.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return avatarList.size();
    }
}
