/*
 * Binds an incoming image message row: loadImageData handles group records and loadUser handles
 * one-to-one records. Both choose the picture source in the same order. A click on the image opens
 * it through ImageClick, and a long click opens the ChatLongItem menu when a ChatRun is given.
 * Group rows show the sender's name and avatar from a lookup; one-to-one rows hide the name and
 * use the icon passed in.
 */
package hk.ec.chat.receiver;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.common.click.ImageClick;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.utils.UtilsTime;

public class ViewHoldRxImage extends RecyclerView.ViewHolder {
    TextView rxTime, rxName;
    ImageView rxIcon, rxImg;


    public ViewHoldRxImage(@NonNull View itemView) {
        super(itemView);
        rxTime = itemView.findViewById(R.id.rxTime);
        rxIcon = itemView.findViewById(R.id.rxIcon);
        rxName = itemView.findViewById(R.id.rxName);
        rxImg = itemView.findViewById(R.id.rxImg);
    }

    public void loadImageData(DbMsgRoom bean, Context context, ChatRun chatRun, boolean isShowTime, String icon) {
        if(isShowTime){
            rxTime.setText(UtilsTime.getStringTime(bean.getTime()));
            rxTime.setVisibility(View.VISIBLE);
        }else{
            rxTime.setVisibility(View.GONE);
        }
        USer queryUser = USer.getQueryUser(bean.getFromUser());
        // If the sender lookup finds nobody, the name is cleared and no avatar path is given.
        if(queryUser != null && queryUser.getUserName() != null)
            rxName.setText(queryUser.getUserName());
        else
            rxName.setText("");
        // 加载头像
        MyGlide.displayImage(context, rxIcon, queryUser != null ? queryUser.getUserIcon() : null);
        rxIcon.setOnClickListener(new LookOtherUser(context,bean.getFromUser()));
        // A local path wins whenever it is non-null, even if empty, and loads through
        // displayImageToTxChat. Otherwise url is used if TextUtils finds it non-empty, else
        // sourceUrl, both through displayImageToChat. For example, no localurl and an empty url
        // loads sourceUrl.
        if (bean.getLocalurl() != null) {
            MyGlide.displayImageToTxChat(context, rxImg, bean.getLocalurl());
        } else if(!TextUtils.isEmpty(bean.getUrl())){
            MyGlide.displayImageToChat(context, rxImg, bean.getUrl());
        }else{
            MyGlide.displayImageToChat(context, rxImg, bean.getSourceUrl());
        }
        // 点击图片跳转-长按弹出菜单
        rxImg.setOnClickListener(new ImageClick(bean,context));
        // With a null chatRun the row gets no long-click menu, only the tap.
        if(chatRun != null)
            rxImg.setOnLongClickListener(new ChatLongItem<>(context, chatRun, bean));
    }

    public void loadUser(DbMsgUser dbMsgUser, Context context, ChatRun chatRun, boolean isShowTime, String icon) {
        if(isShowTime){
            rxTime.setText(UtilsTime.getStringTime(dbMsgUser.getTime()));
            rxTime.setVisibility(View.VISIBLE);
        }else{
            rxTime.setVisibility(View.GONE);
        }
        // One-to-one rows hide the name and take the avatar from the icon argument instead of a
        // user lookup.
        rxName.setVisibility(View.GONE);
        // 加载头像
        MyGlide.displayImage(context, rxIcon, icon);
        rxIcon.setOnClickListener(new LookOtherUser(context,dbMsgUser.getMsgFrom()));
        // This uses the same source order as the group binder: localurl, then a non-empty url,
        // then sourceUrl.
        if (dbMsgUser.getLocalurl() != null) {
            MyGlide.displayImageToTxChat(context, rxImg, dbMsgUser.getLocalurl());
        } else if(!TextUtils.isEmpty(dbMsgUser.getUrl())){
            MyGlide.displayImageToChat(context, rxImg, dbMsgUser.getUrl());
        }else{
            MyGlide.displayImageToChat(context, rxImg, dbMsgUser.getSourceUrl());
        }
        // 点击图片跳转-长按弹出菜单
        rxImg.setOnClickListener(new ImageClick(dbMsgUser,context));
        if(chatRun != null)
            rxImg.setOnLongClickListener(new ChatLongItem<>(context, chatRun, dbMsgUser));
    }

}
