/*
 * Base for the app's screens. Each instance adds itself to AppConfig.activeActivities on create,
 * removes itself on destroy, applies AppConfig.themeStyle, and logs both lifecycle ends.
 * Subclasses supply readIntent and initViews and call them themselves. Permission results are sent
 * to a callback looked up by request code in PermissionHelper.callbacks.
 */
package com.pelledor.geshang.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.PermissionHelper;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	// 读取页面需要的相关数据
	protected abstract void readIntent();

	// 初始化页面控件
	protected abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.activeActivities.add(this);
		// The theme is set after super.onCreate, so subclasses should inflate their layout after
		// this call returns.
		setTheme(AppConfig.themeStyle);
		AppLog.logWarn("%s onCreate", getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.logWarn("%s onDestroy", getClass().getSimpleName());
		AppConfig.activeActivities.remove(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		PermissionHelper.PermissionCallback callback = PermissionHelper.callbacks.get(requestCode);
		if (callback != null) {
			// Only the first result decides the outcome. An empty grantResults array, as when the
			// request is interrupted, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callback.onGranted();
			} else {
				callback.onDenied(2);
				AppLog.logError("权限请求失败——用户拒绝权限, permission=%s", permissions.length > 0 ? permissions[0] : "null");
			}
			// The callback is removed after either outcome, so each registration is answered once.
			PermissionHelper.callbacks.delete(requestCode);
		} else {
			// Request codes with no registered callback are only logged.
			AppLog.logWarn("Unknown permission request: requestCode=%s, permission=%s, result=%s", requestCode, permissions.length > 0 ? permissions[0] : "null", grantResults.length > 0 ? grantResults[0] : "null");
		}
	}
}
