/*
 * Sets up the process once, before any screen: Manager first, then the image loader with its
 * default configuration, then the update agent, which is asked for a newer version straight away.
 */
package com.syvolin.auntmm;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.umeng.UmengUpdater;

public class AuntApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Manager.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UmengUpdater.init(this);
		UmengUpdater.update();
	}
}
