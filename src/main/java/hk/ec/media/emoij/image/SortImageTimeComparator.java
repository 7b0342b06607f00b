/*
 * Orders Material items by their time string parsed as a long, largest first. Any pair where an
 * item or its time is null compares as equal.
 */
package hk.ec.media.emoij.image;

import java.util.Comparator;

public class SortImageTimeComparator implements Comparator {

    // 按时间倒序排列，时间无法解析时按0处理
    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts both arguments, so any argument that is not a Material throws
        // ClassCastException here.
        Material user1 = (Material) o1;
        Material user2 = (Material) o2;

        if (user1 != null && user2 != null && user1.getTime() != null && user2.getTime() != null) {
            long time1 = 0;
            long time2 = 0;
            // A time that fails to parse is treated as 0. For example, "100" against "x"
            // compares 100 with 0, so "100" sorts first.
            try {
                time1 = Long.parseLong(user1.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                time2 = Long.parseLong(user2.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The larger time returns -1 so it sorts earlier; 200 against 100 gives -1.
            if (time1 < time2) {
                return 1;
            } else if (time1 == time2) {
                return 0;
            } else {
                return -1;
            }

        }
        return 0;

    }

}
