package hk.ec.sz.netinfo.widge.fanhua;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The spirograph trail NCircl draws: a pen 50 from the centre of a circle of radius 110 that
 * rolls inside a circle of radius 150 centred at (300,200).
 */
public class InFindTrail {

    /**
     * Points along one full trail. The radii are 150 and 110 (ratio 15:11), so the pen comes back
     * to its start after 11 turns.
     */
    public static List<PointF> getx() {
        final float ra = 150f, rb = 110f, rc = 50f, cx = 300f, cy = 200f;
        List<PointF> points = new ArrayList<>();
        for (double t = 0; t < 11 * 2 * Math.PI; t += 0.01) {
            double spin = (ra - rb) / rb * t;
            float x = (float) (cx + (ra - rb) * Math.cos(t) + rc * Math.cos(spin));
            float y = (float) (cy - (ra - rb) * Math.sin(t) + rc * Math.sin(spin));
            points.add(new PointF(x, y));
        }
        return points;
    }
}
