/*
 * Maps two numbers, roomT and cw, to an integer score through a fixed step table. roomT picks a
 * band with inclusive upper bounds 300, 360, 390, 420, 480 and 580, and cw then picks a row within
 * that band, also by inclusive bounds. Within a band the score never rises as cw grows. For the
 * same cw, a higher roomT never lowers it.
 */
package hk.ec.sz.netinfo.utils;

public class TongfengProbability {


    public static int calProbaliliy(double roomT, double cw) {

        // Any roomT of 300 or less scores 0, whatever cw is.
        if (roomT <= 300.0) {
            return 0;

        } else if (roomT <= 360.0) {
            // In this band, a cw above 5 matches no branch and drops to the final return 0. For
            // example, roomT 350 with cw 5.5 gives 0.
            if (cw <= 1.0) {
                return 12;
            } else if (cw <= 2.0) {
                return 10;
            } else if (cw <= 3.0) {
                return 8;
            } else if (cw <= 4.0) {
                return 5;
            } else if (cw <= 5.0) {
                return 1;
            }
        } else if (roomT <= 390.0) {
            // Here a cw above 6 drops through to the final return 0.
            if (cw <= 1.0) {
                return 22;
            } else if (cw <= 2.0) {
                return 18;
            } else if (cw <= 3.0) {
                return 12;
            } else if (cw <= 4.0) {
                return 10;
            } else if (cw <= 5.0) {
                return 5;
            } else if (cw <= 6.0) {
                return 1;
            }
        } else if (roomT <= 420.0) {
            // Example: roomT 400 fails 300, 360 and 390 and lands in this band; cw 2.5 fails 1.0
            // and 2.0 but passes 3.0, giving 50.
            if (cw <= 1.0) {
                return 66;
            } else if (cw <= 2.0) {
                return 58;
            } else if (cw <= 3.0) {
                return 50;
            } else if (cw <= 4.0) {
                return 40;
            } else if (cw <= 5.0) {
                return 30;
            } else if (cw <= 6.0) {
                return 15;
            } else if (cw <= 7.0) {
                return 10;
            } else return 5;
        }else if (roomT <= 480.0) {


            if (cw <= 1.0) {
                return 89;
            } else if (cw <= 2.0) {
                return 86;
            } else if (cw <= 3.0) {
                return 82;
            } else if (cw <= 4.0) {
                return 74;
            } else if (cw <= 5.0) {
                return 66;
            } else if (cw <= 6.0) {
                return 58;
            } else if (cw <= 7.0) {
                return 54;
            } else  return 50;

        }else if (roomT <= 580.0) {

            // From this band upward, every cw of 4 or less gives the same 89.
            if (  cw <= 4.0) {
                return 89;
            } else if (cw <= 5.0) {
                return 74;
            } else if (cw <= 6.0) {
                return 62;
            } else if (cw <= 7.0) {
                return 58;
            } else  return 54;

        }else {

            if (  cw <= 4.0) {
                return 89;
            } else if (cw <= 5.0) {
                return 82;
            } else if (cw <= 6.0) {
                return 74;
            } else if (cw <= 7.0) {
                return 66;
            } else  return 58;

        }
        // Reached only when cw exceeds the last bound in the 360 or 390 band.
        return 0;
    }



}
