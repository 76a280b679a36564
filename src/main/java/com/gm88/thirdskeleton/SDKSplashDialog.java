/*
 * Shows a full-screen splash dialog and closes it after 3 seconds. Its theme, layout, view id and
 * image are looked up by resource name through UCommUtil at runtime, and the device orientation
 * chooses between a landscape and a portrait image.
 */
package com.gm88.thirdskeleton;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.gm88.gmutils.UCommUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SDKSplashDialog extends Dialog {
	private Context mContext;
	private Timer mTimer;
	
	public SDKSplashDialog(Context context) {
		// The theme is found by name ("sdk_dialog" of type "style") rather than through a compiled
		// R id.
		super(context, UCommUtil.readResources(context, "sdk_dialog", "style"));
		mContext = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView in initView, because Android rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		
		initView();
	}
	
	private void initView() {
		setContentView(UCommUtil.readResources(mContext, "sdk_splash", "layout"));
		
		ImageView imgStartUp = findViewById(UCommUtil.readResources(mContext, "sdk_imageView", "id"));
		// Landscape devices get "splash_landscape" and all others get "splash_portrait".
		if (UCommUtil.getIsLandScape(mContext)) {
			imgStartUp.setImageResource(UCommUtil.readResources(mContext, "splash_landscape", "drawable"));
		} else {
			imgStartUp.setImageResource(UCommUtil.readResources(mContext, "splash_portrait", "drawable"));
		}
	}
	
	public void start() {
		show();

		// dismiss runs on the timer thread, which then ends.
		mTimer = new Timer();
		// Each call to start creates a new Timer and replaces mTimer, and the task dismisses the
		// dialog after a delay of 3000 ms.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				dismiss();
				mTimer.cancel();
			}
		}, 3000);
	}
}
