/*
 * Reorders a user list in place by numeric pstIndex: users with an index come first in ascending
 * order, and users without one keep their relative order at the end. Ties keep input order,
 * because a newcomer goes only before a strictly larger index.
 */
package hk.ec.sz.netinfo.utils;

import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {


    /**
     * 按 pstIndex 从小到大排序：
     * 有 pstIndex 的元素插入到第一个比它大的元素或第一个没有 pstIndex 的元素之前，
     * 没有 pstIndex 的元素排在后面。
     * */
    public static void pstIndexList(List<USer> uSers) {


        Nlog.show("pstIndexList:" + uSers.size());

        List<USer> olduser = new ArrayList<>();


        // Example with pstIndex values 3, null, 1, 3: the list grows [3], [3,null], [1,3,null].
        // The second 3 then passes 1 and 3 and goes before null, giving [1,3,3,null].
        for (int i = 0; i < uSers.size(); i++) {

            if (uSers.get(i).getPstIndex() == null) {
                olduser.add(uSers.get(i));    //没有pstindex 追加到末尾

            } else {     //有pstindex

                //寻找位置
                if (olduser.size() == 0) {   //第一个元素
                    olduser.add(uSers.get(i));
                    continue;
                } else {

                    int newIndex = Integer.valueOf(uSers.get(i).getPstIndex());   //新元素
                    boolean isAdd = false;
                    for (int j = 0; j < olduser.size(); j++) {     //用新的元素 跟已排好元素的 pstIndex对比。
                        // The first null marks the start of the unindexed tail, so an indexed user
                        // never lands after it.
                        if (olduser.get(j).getPstIndex() == null) {//插到没有pstindex的元素之前


                            olduser.add(j, uSers.get(i));
                            isAdd = true;
                            break;
                        }

                        int oldIndex = Integer.valueOf(olduser.get(j).getPstIndex());


                        if (newIndex < oldIndex) {
                            olduser.add(j, uSers.get(i));  //新数组中：进入比自己大的元素前
                            isAdd = true;
                            break;
                        }

                    }

                    if (!isAdd) {                  //未找到比他大的元素：永远放数组末尾
                        olduser.add(uSers.get(i));
                    }


                }

            }

        }

        Nlog.show("pstIndexList3:" + olduser.size());

        // The caller's list object is refilled rather than replaced, so every reference to it sees
        // the new order.
        uSers.clear();
        uSers.addAll(olduser);
        Nlog.show("pstIndexList2:" + uSers.size());

    }


}
