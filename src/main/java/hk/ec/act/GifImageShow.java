/*
 * Declares an activity that only runs the base onCreate, setting no layout and loading no image.
 */
package hk.ec.act;

import android.os.Bundle;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.act.BaseActvity;

/**
 * 查看 照片
 */
public class GifImageShow extends BaseActvity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
