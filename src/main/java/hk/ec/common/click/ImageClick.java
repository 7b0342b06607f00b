/*
 * Handles a tap on a chat image by collecting every non-GIF image record with the same msgFrom
 * from SQLite and opening a full-screen preview positioned at the tapped one. onClick dispatches
 * on the record type. The one-to-one and group loops differ only in the record class and the
 * fromType tag, 1 or 3, given to each ImageInfo. Unsent records and GIFs open no preview.
 */
package hk.ec.common.click;

import android.content.Context;
import android.view.View;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;

import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageClick implements View.OnClickListener {
    /**
     * Holds either a DbMsgRoom or a DbMsgUser; with any other type, a click does nothing.
     */
    Object dbMsgUser;
    Context context;

    public ImageClick(Object  dbMsgUser, Context context){
            this.dbMsgUser=dbMsgUser;
          this.context=context;
    }


    @Override
    public void onClick(View view) {
        if(dbMsgUser instanceof  DbMsgRoom){
            // Status 0 is an unsent record, so the tap is ignored.
            if(((DbMsgRoom) dbMsgUser).getSendStatus() == 0) return;
            loadDbmsgURoom((DbMsgRoom)dbMsgUser);
        }else if(dbMsgUser instanceof  DbMsgUser){
            if(((DbMsgUser) dbMsgUser).getSendStatus() == 0)return;
            loadDbmsgUser((DbMsgUser)dbMsgUser);
        }

    }


    //默认显示当前点击的图片
    public void selectPosition(int po , List<ImageInfo> imageInfos) {
        // po must be an index into imageInfos. start launches the preview with zoom levels 1, 3
        // and 8 and a 500 ms zoom transition.
        ImagePreview.getInstance()
                .setIndex(po)//从第index个开始预览图片
                .setImageInfoList(imageInfos)
                .setFolderName("BigImageViewDownload")//保存在SD的文件夹名称
                .setScaleLevel(1, 3, 8)
                .setZoomTransitionDuration(500)
                .start();

    }
    //单聊消息的图片预览
    public void loadDbmsgUser(DbMsgUser dbMsgUser){
        Nlog.show("图片:"+dbMsgUser);
        //gif图片
        if(dbMsgUser.getUrl()!=null &&dbMsgUser.getUrl().endsWith(".gif"))return;
        List<ImageInfo> imageInfos=new ArrayList<>();
        // Loads every stored record whose msgFrom matches the tapped one, and the loop then keeps
        // only the images in the returned order.
        List<DbMsgUser> dbMsgUsers=SQLiteUtils.qureyData(DbMsgUser.class, "msgFrom", dbMsgUser.getMsgFrom());
        int po = 0;
        int add = 0;
        for (int i=0; i< dbMsgUsers.size(); i++){
            //只有图片的
            if(dbMsgUsers.get(i).getMsgType().equals("image")
                    && (dbMsgUsers.get(i).getUrl() == null || !dbMsgUsers.get(i).getUrl().endsWith(".gif"))){
                // po is the tapped image's index in the filtered list, not in dbMsgUsers. For
                // example, if records 0 and 2 are images and 2 was tapped, add is 1 at that point,
                // so po becomes 1. If nothing matches, po stays 0 and the preview opens at the
                // first image.
                if(dbMsgUsers.get(i).equals(dbMsgUser))po=add;
                // A local file, when present, is used as thumbnail, origin and local path.
                // Otherwise the remote url is the thumbnail and sourceUrl is the origin.
                if(dbMsgUsers.get(i).getLocalurl()!=null){
                    imageInfos.add(getImgeInfo(dbMsgUsers.get(i).getLocalurl(),
                            dbMsgUsers.get(i).getLocalurl(),dbMsgUsers.get(i).getMsgid(),1,dbMsgUsers.get(i).getMsgStatus(),dbMsgUsers.get(i).getLocalurl()));
                }else {
                    imageInfos.add(getImgeInfo( dbMsgUsers.get(i).getUrl(),
                            dbMsgUsers.get(i).getSourceUrl() ,  dbMsgUsers.get(i).getMsgid(),1,dbMsgUsers.get(i).getMsgStatus(),dbMsgUsers.get(i).getLocalurl()));
                }
                add++;
            }

        }
        selectPosition(po, imageInfos);
    }

    /**
     * Packs one preview entry, passing the message status through as the save status.
     */
    private ImageInfo getImgeInfo( String thumail ,  String soure,  String msgId ,  int fromType ,int status,String localurl){
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setOriginUrl(soure);
        imageInfo.setThumbnailUrl(thumail);
        imageInfo.setMsgId(msgId);
        imageInfo.setSaveStatus(status);
        imageInfo.setFromType(fromType);//用户1，群3
        imageInfo.setLocal(localurl);
        return imageInfo;
    }

   public void loadDbmsgURoom(DbMsgRoom dbmsgroom){
        Nlog.show("loadDbmsgURoom"+dbmsgroom.toString());
        if(dbmsgroom.getUrl()!=null &&dbmsgroom.getUrl().endsWith(".gif"))return;
       List<DbMsgRoom> dbMsgUsers=SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", dbmsgroom.getMsgFrom());
       List<ImageInfo> imageInfos=new ArrayList<>();
       int po = 0;
       int add = 0;
       for (int i=0; i< dbMsgUsers.size(); i++){
           // Records with a null msgType are skipped before the image check.
           if(dbMsgUsers.get(i).getMsgType()!=null
                   && dbMsgUsers.get(i).getMsgType().equals("image") && (dbMsgUsers.get(i).getUrl() == null
                   || !dbMsgUsers.get(i).getUrl().endsWith(".gif"))){
               // Compares against the field set in the constructor, which onClick passes in here
               // as the same object as dbmsgroom.
               if(dbMsgUsers.get(i).equals(dbMsgUser))po=add;
               if(dbMsgUsers.get(i).getLocalurl()!=null){
                   imageInfos.add(getImgeInfo(dbMsgUsers.get(i).getLocalurl() ,
                           dbMsgUsers.get(i).getLocalurl(), dbMsgUsers.get(i).getMsgid(),3,dbMsgUsers.get(i).getMsgStatus(),dbMsgUsers.get(i).getLocalurl()));
               }else {
                   imageInfos.add(getImgeInfo( dbMsgUsers.get(i).getUrl(),
                           dbMsgUsers.get(i).getSourceUrl(), dbMsgUsers.get(i).getMsgid(),3,dbMsgUsers.get(i).getMsgStatus(),dbMsgUsers.get(i).getLocalurl()));
               }
               add++;
           }
       }
       selectPosition(po, imageInfos);
   }


}
