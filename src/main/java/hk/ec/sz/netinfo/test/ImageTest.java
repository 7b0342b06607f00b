/*
 * A screen that only inflates the imagetest layout after BaseActvity's own onCreate work runs, and
 * holds no other logic.
 */
package hk.ec.sz.netinfo.test;

import android.os.Bundle;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;

public class ImageTest extends BaseActvity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagetest);
	}

}
