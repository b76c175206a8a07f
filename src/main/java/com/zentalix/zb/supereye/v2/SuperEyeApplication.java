/*
 * Initialises, when the process starts, multidex, the base application, Frontia, Bugly crash
 * reporting with debug mode off, and JPush push, in that order.
 */
package com.zentalix.zb.supereye.v2;

import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.FrontiaApplication;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.tencent.bugly.crashreport.CrashReport;

public class SuperEyeApplication extends RockApplication{
	private static final String TAG = "JPush";
	
	@Override
	public void onCreate() {
		// Runs before super.onCreate so that classes in secondary dex files are available to the
		// base class and to the SDKs initialised after it.
		MultiDex.install(getApplicationContext());
		super.onCreate();
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		// 第三个参数为SDK调试模式开关，调试模式的行为特性如下：
		// 输出详细的Bugly SDK的Log；
		// 每一条Crash都会被立即上报；
		// 自定义日志将会在Logcat中输出。
		// 建议在测试阶段建议设置成true，发布时设置为false。
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		JPushInterface.init(this);
	}
}
