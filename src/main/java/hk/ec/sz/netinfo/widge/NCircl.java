/*
 * Draws a fixed spirograph-style figure: a blue outline circle of radius 150 at (300,200), red
 * points from InFindTrail.getx(), and yellow points cached in listp2. The geometry helpers place a
 * small circle rolling inside the large one, with a pen point fixed to it. When isrun is true,
 * draw starts a background thread that fills listp1 with pen points and listp2 with small-circle
 * centres, then calls postInvalidate so the next draw paints them.
 */
package hk.ec.sz.netinfo.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.widge.fanhua.InFindTrail;

import java.util.ArrayList;
import java.util.List;

public class NCircl extends View {

    public NCircl(Context context) {
        super(context);
    }

    public NCircl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the squared distance, with no square root, so any threshold compared against it is
     * squared too: (0,0) to (3,4) gives 25, not 5.
     */
    public float getDistance(PointF pointF1,PointF pointF2)
    {return (pointF1.x-pointF2.x)*(pointF1.x-pointF2.x)
            +(pointF1.y-pointF2.y)*(pointF1.y-pointF2.y);
    }

    /**
     * 获得大圆什么角度下的坐标 ：
     * 大圆的圆心 x2+r*cos（角度）
     * y2-r*sin角度）
     * @param centera 大圆的圆心坐标
     * @param r 大圆的半径
     * @param angle 当前的角度
     * @return 对应角度的坐标
     */
    public PointF getdiscircle(PointF centera,float r,float angle){
        // The angle is in radians. y is subtracted because screen y grows downward, so positive
        // angles turn counterclockwise on screen.
        float x2=(float)(centera.x+r*Math.cos(angle));
        float y2=(float)(centera.y-r*Math.sin(angle));
        return new PointF(x2,y2);
    }

    /**
     * 根据参数获得相应的坐标
     * @param centera 外面大圆的圆心
     * @param ra     大圆的半径
     * @param rb    小圆的半径
     * @param rc   点到小圆圆心距离
     * @param angle 两个圆心的线与x轴角度
     */
    public PointF getchildCircle(PointF centera,float ra,float rb,float rc,float angle){
        // The small circle's centre runs on a circle of radius ra-rb around the large centre, and
        // the pen sits rc away from that centre at radianC. With angle 0 and the sizes used in
        // draw, centerb is (340,200) and radianC is 2π, which puts the pen at (390,200).
        PointF centerb=getdiscircle(centera,ra-rb,angle);
        float radianC=(float)(2*Math.PI- angle*(ra/rb)/2.0 *Math.PI);
        PointF centerc=getdiscircle(centerb,rc,radianC);
        return centerc;
    }


    public Paint getPaint(int color){
        return getPaint(color,false);
    }
    public Paint getPaint(int color,boolean iss){
        // Builds a new Paint on every call, so draw allocates one for each point it paints.
        Paint p=new Paint();
        p.setAntiAlias(true);
        if(iss){
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2);
        }
        p.setColor(color);
        return p;
    }

    List<PointF>listp1=new ArrayList<>();
    List<PointF>listp2=new ArrayList<>();
    boolean isrun=false;
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final float  ra=150f;
        final float  rb=110f;
        final float  rc=50f;
        // Painted after super.draw, so the white covers any background the view drew.
        canvas.drawColor(Color.WHITE);
        final PointF centera=new PointF(300,200);
        canvas.drawCircle(centera.x,centera.y,ra,getPaint(Color.BLUE,true));


        final int R_PER_ROUND=315;
        // The start point is the pen position at angle 0; loop angles that land back on it are
        // skipped.
        final PointF start_point=getchildCircle(centera,ra,rb,rc,0);
        if(isrun){
            isrun=false;
            new Thread(){
                @Override
                public void run() {
                    for (int i = 0; i < 100; i++) {
                        // Angles step in whole turns of 2πi. For i=0 the end point equals
                        // start_point, its squared distance of 0 is below 0.1, and that turn is
                        // skipped.
                        float angle=(float)(2*i*Math.PI);
                        PointF endPoint=getchildCircle(centera,ra,rb,rc,angle);
                        if(getDistance(start_point,endPoint)<0.1){
                            continue;
                        }
                        PointF endp=getdiscircle(centera,ra-rb,angle);
                        listp1.add(endPoint);
                        listp2.add(endp);
                        // 315 steps of 0.01 rad cover 3.15 rad, about half a turn past each start
                        // angle. Each step adds one pen point and one centre.
                        for (int j = 0; j < R_PER_ROUND ; j++) {
                            float  x2= j*0.01f+angle;
                            endPoint=getchildCircle(centera,ra,rb,rc,x2);
                             endp=getdiscircle(centera,ra-rb,x2);
                            listp1.add(endPoint);
                            listp2.add(endp);
                        }
                    }
                    postInvalidate();
                }
            }.start();
        }


        //行程轨迹
        final   List<PointF>trailPoints= InFindTrail.getx();
        for (int i = 0; i <trailPoints.size() ; i++) {
            canvas.drawPoint(trailPoints.get(i).x,trailPoints.get(i).y,getPaint(Color.RED));
        }
        // Only the centres in listp2 are painted; listp1 is filled but not drawn here.
        for (int i = 0; i < listp2.size(); i++) {
            canvas.drawPoint(listp2.get(i).x,listp2.get(i).y,getPaint(Color.YELLOW));
        }
    }


}
