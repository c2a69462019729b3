/*
 * Activity that passes a fixed default address to its base class's init and then calls loadUrl,
 * while the overridden getters give the base class the layout and progress-view resource ids.
 */
package com.baidu.sumeru.tc6378448;

import android.os.Bundle;

import com.baidu.sumeru.builder.SumeruBuilder;

public class MainActivity extends SumeruBuilder {

	private static final String DEFAULT_URI = "http://m.baidu.com";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(DEFAULT_URI);
		loadUrl();
	}
	
	@Override
	protected int getMainId() {
		return R.layout.main;
	}
	
	@Override
	protected int getAppViewId() {
		return 0;
	}
	
	@Override
	protected int getProgressViewId() {
		return R.id.load_progress;
	}
	
}
