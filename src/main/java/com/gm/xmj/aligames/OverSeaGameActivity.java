/*
 * Hosts an Egret game engine and links it to the callbacks received through GM.setListener and to
 * a reward-video ad object. onCreate builds a first engine on a blank bootstrap page under a
 * full-screen launch image. It then initializes GM and waits for its messages. A 200 message
 * carries the game URL, which shows a progress dialog, removes the launch image and rebuilds the
 * engine on that URL. JS calls registered by setExternalInterfaces turn into payment, role
 * reports, ad display, token replies and exit. Messages 701 and 702 go back to JS as doAdShowDone.
 * Every engine rebuild first exits the previous engine.
 */
package com.gm.xmj.aligames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.alletia.nga.NGAdSdk;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;
import com.gm88.gmutils.SDKLog;
import com.gm88.thirdskeleton.aligamesRewardVideo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class OverSeaGameActivity extends BaseActivity{

	private static final String TAG = "_OverSeaGameActivity"; // 调试的TAG

	/**
	 * Blank page the first engine loads before any game URL has arrived.
	 */
	private static final String BOOTSTRAP_URL = "https://www.game-studio.example/blank.html";

	/**
	 * Built on the first showLoading call and reused after that. doCancelLoading cancels it, so it
	 * must exist before JS makes that call.
	 */
	private CustomProgressDialog dialog;

	/**
	 * Replaced by each startTimeTask and set to null by stopTimeTask, because a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();

	/**
	 * Simulated loading percentage from 0 to 99, raised by the timer and shown in the dialog.
	 */
	private int currentProgress = 0;

	private long mExitTime;

	/**
	 * Game URL from the last 200 message, with logo=false added when needed. doGetToken reads
	 * accessToken from it, and the dialog's restart action reloads it.
	 */
	private String mGameUrl;
	private EgretNativeAndroid nativeAndroid;
	private ImageView launchScreenImageView = null;
	private FrameLayout rootLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initEgret runs before init, so nativeAndroid and rootLayout are set before any GM
		// message can be handled.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		initEgret();
		init();
		initRewardVideoSdk();
	}

	private void init() {
		GM.setListener(new GmListener() {
			@Override
			public void onCallBack(final Message msg) {
				// Only the 200 case posts to the UI thread before it changes views and the engine;
				// the other cases run on whatever thread delivers the message.
				switch (msg.what) {
					case 100:
						GM.login();
						break;
					case 200:
						// 登录成功，msg.obj 为游戏地址
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String gameUrl = (String) msg.obj;
								if (TextUtils.isEmpty(gameUrl)) {
									SDKLog.e(TAG, "login success but game url is empty");
									Toast.makeText(OverSeaGameActivity.this,
											"游戏地址为空，请重新进入", Toast.LENGTH_SHORT).show();
									return;
								}
								// Example: "g?accessToken=t" becomes "g?accessToken=t&logo=false".
								// A URL that already contains "logo" anywhere is used unchanged,
								// even if the text is in another parameter.
								if (!gameUrl.contains("logo")) {
									mGameUrl = appendQueryParameter(gameUrl, "logo=false");
								} else {
									mGameUrl = gameUrl;
								}
								SDKLog.d("mGameUrl", stripQuery(mGameUrl));
								// Order: the dialog opens and counts from 0, the launch image is
								// removed at once since this already runs on the UI thread, then
								// the engine is rebuilt on the game URL.
								showLoading();
								hideLoadingView();
								reload(mGameUrl);
							}
						});
						break;
					// Code 300 rebuilds the bootstrap engine, which also adds a fresh launch
					// image, and then calls GM.login again.
					case 300:
						initEgret();
						GM.login();
						break;
					case 500:
						exitApplication();
						break;
					// Both codes forward msg.obj to JS unchanged. The null check skips messages
					// that arrive after onDestroy has cleared nativeAndroid.
					case 701:
					case 702:
						// 激励广告结果回传给游戏
						String ret = (String) msg.obj;
						SDKLog.d(TAG, "reward callback :  " + ret);
						if(nativeAndroid != null)
							nativeAndroid.callExternalInterface("doAdShowDone", ret);
						break;
					default:
						break;
				}
			}
		});
		GM.init(this);
	}

	/**
	 * Restarts the simulated progress from 0 and shows the dialog. The restart callback is
	 * captured only when the dialog is first built, but it reads mGameUrl when clicked, so it
	 * always uses the latest URL.
	 */
	private void showLoading() {
		DoRestart doRestart = new DoRestart() {
			@Override
			public void doRes() {
				// With no game URL yet, nothing can be reloaded, so the user is told to reopen the
				// game.
				if (mGameUrl != null) {
					stopTimeTask();
					currentProgress = 0;
					dialog.setContent(currentProgress);
					startTimeTask();
					reload(mGameUrl);
				} else {
					Toast.makeText(OverSeaGameActivity.this, "请关闭游戏重新进入", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		if (dialog == null)
			dialog = new CustomProgressDialog(this, doRestart);
		dialog.show();
		// Stopping first means a second showLoading call starts again from 0 with one timer, not
		// two.
		stopTimeTask();
		currentProgress = 0;
		dialog.setContent(currentProgress);
		startTimeTask();
	}

	/**
	 * 初始化白鹭游戏引擎
	 */
	private void initEgret() {
		// The cached runtime jar is checked against the bundled asset before any engine is
		// created. Exiting the previous engine keeps a 300 rebuild from leaving two engines
		// running.
		syncRuntimeDexCache();
		if (nativeAndroid != null)
			nativeAndroid.exitGame();
		nativeAndroid = new EgretNativeAndroid(this);

		/**
		 * 检测是否支持OpenGL ES 2.0
		 * - Check whether support OpenGL ES 2.0.
		 */
		if(!nativeAndroid.checkGlEsVersion()){
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
			// When the check fails, setup stops here: no interfaces, content view or launch image
			// are installed. nativeAndroid is already assigned, though.
			return;
		}
		// FPS overlay and FPS logging off, native render off, cache kept between loads,
		// loadingTimeout 0.
		nativeAndroid.config.showFPS = false;
		nativeAndroid.config.fpsLogTime = 0;
		nativeAndroid.config.disableNativeRender = true;
		nativeAndroid.config.clearCache = false;
		nativeAndroid.config.loadingTimeout = 0;
		// Interfaces are registered on this new engine instance. A rebuilt engine starts with
		// none, so each build repeats this step.
		setExternalInterfaces();
		initGame(BOOTSTRAP_URL);
		setContentView(nativeAndroid.getRootFrameLayout());
		// showLoadingView adds the launch image to rootLayout, so rootLayout has to be set first.
		rootLayout = nativeAndroid.getRootFrameLayout();
		showLoadingView();
	}

	/**
	 * Each load ends the engine before and builds a new one. Interfaces are registered on it before
	 * initialize, and setContentView swaps in its root layout. rootLayout is not updated here, so
	 * it still names the layout from initEgret.
	 */
	private void reload(String url) {
		syncRuntimeDexCache();
		if (nativeAndroid != null)
			nativeAndroid.exitGame();
		nativeAndroid = new EgretNativeAndroid(this);
		// Same GL ES check and config as initEgret, but no launch image is added.
		if(!nativeAndroid.checkGlEsVersion()){
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
			return;
		}
		nativeAndroid.config.showFPS = false;
		nativeAndroid.config.fpsLogTime = 0;
		nativeAndroid.config.disableNativeRender = true;
		nativeAndroid.config.clearCache = false;
		nativeAndroid.config.loadingTimeout = 0;
        setExternalInterfaces();
        initGame(url);
        setContentView(nativeAndroid.getRootFrameLayout());
	}

	/**
	 * Uses '?' when the URL has none, appends directly after a trailing '?' or '&', and otherwise
	 * joins with '&'. Examples: "g" and "g?" give "g?logo=false", and "g?a=1" gives
	 * "g?a=1&logo=false". A null or empty URL comes back unchanged.
	 */
	private String appendQueryParameter(String url, String parameter) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (url.contains("?")) {
			if (url.endsWith("?") || url.endsWith("&")) {
				return url + parameter;
			}
			return url + "&" + parameter;
		}
		return url + "?" + parameter;
	}

	// 日志中去掉查询参数，避免输出 accessToken
	private static String stripQuery(String url) {
		if (url == null) {
			return null;
		}
		// Example: "g?accessToken=t" is logged as "g". A URL without '?' is returned whole.
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * nativeAndroid is read inside the runnable when it runs, on the UI thread. A false result
	 * from initialize only shows a toast; the caller still installs the root view.
	 */
	private void initGame(final String initGamePath){
		SDKLog.e(TAG, "initGame--> " + stripQuery(initGamePath));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!nativeAndroid.initialize(initGamePath)){
					Toast.makeText(OverSeaGameActivity.this, "Initialize native failed.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Success and failure are only logged. Nothing else here depends on the outcome.
	 */
	private void initRewardVideoSdk() {
		SDKLog.d(TAG, "initRewardVideoSdk");
		aligamesRewardVideo.getInstance().initSDK(this, new NGAdSdk.Callback() {
			@Override
			public void success() {
				SDKLog.d(TAG, "initRewardVideoSdk success");
			}

			@Override
			public void fail(int code, String msg) {
				SDKLog.e(TAG, "initRewardVideoSdk fail code=" + code + " msg=" + msg);
			}
		});
	}

	/**
	 * Deletes runtime-dex.jar in the app's files directory when its CRC32 differs from the copy
	 * bundled in assets. With no cached file there is nothing to check. Any IOException, including
	 * a missing asset, leaves the cache in place and is only logged.
	 */
	private void syncRuntimeDexCache() {
		File cachedDex = new File(getFilesDir(), "runtime-dex.jar");
		if (!cachedDex.exists()) {
			return;
		}

		BufferedInputStream assetStream = null;
		BufferedInputStream cachedStream = null;
		try {
			assetStream = new BufferedInputStream(getAssets().open("runtime-dex.jar"));
			cachedStream = new BufferedInputStream(new FileInputStream(cachedDex));
			long assetCrc = calculateCrc32(assetStream);
			long cachedCrc = calculateCrc32(cachedStream);
			// The warning is logged only when the CRCs differ and the delete succeeds.
			if (assetCrc != cachedCrc && cachedDex.delete()) {
				Log.w(TAG, "Deleted stale Egret runtime-dex.jar cache");
			}
		} catch (IOException exception) {
			Log.w(TAG, "Failed to validate Egret runtime-dex.jar cache", exception);
		} finally {
			// Both streams are closed here, even if opening the second stream or hashing failed.
			closeQuietly(assetStream);
			closeQuietly(cachedStream);
		}
	}

	/**
	 * Reads the stream to its end in 8 KB chunks and adds only the bytes read each time. The
	 * caller still owns the stream and closes it.
	 */
	private long calculateCrc32(InputStream inputStream) throws IOException {
		CRC32 crc32 = new CRC32();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = inputStream.read(buffer)) != -1) {
			crc32.update(buffer, 0, length);
		}
		return crc32.getValue();
	}

	/**
	 * Skips null streams and ignores close errors, so one failed close does not stop the other.
	 */
	private void closeQuietly(InputStream inputStream) {
		if (inputStream == null) {
			return;
		}
		try {
			inputStream.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GM.onPause();
		// nativeAndroid is assigned in initEgret even when the GL check fails, so it is set from
		// onCreate onward.
		nativeAndroid.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GM.onResume();
		nativeAndroid.resume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GM.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GM.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GM.onStop();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Activity results, and new intents below, go to GM after the framework has handled them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GM.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GM.onNewIntent(intent);
	}

	/**
	 * 设置对外接口，允许JS层主动调用Native层方法
	 * - Set external interface, allow the JS layer to actively call the Native layer method.
	 */
    private void setExternalInterfaces(){
    	// Logs the message's error field. A message that is not JSON or has no error field logs a
    	// parse failure instead and skips the full message log.
    	nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface(){
    	    @Override
    	    public void callback(String message){
				try {
					SDKLog.e(TAG, new JSONObject(message).getString("error"));
				} catch (JSONException e) {
					SDKLog.e(TAG, "onError message failed to analyze");
					return;
				}
				SDKLog.e(TAG, "Native get onError message: " + message);
    	    }
    	});
    	// Builds the order map from the JS JSON. productId, productName, roleId and roleName are
    	// required; if one is missing the exception is printed and GM.pay is not called.
    	nativeAndroid.setExternalInterface("doPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doPay :  " + message);
                try {
                    JSONObject object = new JSONObject(message);
                    Map<String, String> order = new HashMap<>();
                    order.put("productId", object.getString("productId"));
                    order.put("productName", object.getString("productName"));
                    // Two-key lookups take the first key present and throw if both are absent. For
                    // example, price is used when productPrice is missing.
                    order.put("productPrice", getFirstAvailableString(object, "productPrice", "price"));
                    order.put("productCount", getFirstAvailableString(object, "productCount"));
                    // productDesc repeats productName, coinRate is fixed at "1" and partyName is
                    // empty.
                    order.put("productDesc", object.getString("productName"));
                    order.put("coinName", getFirstAvailableString(object, "coinName"));
                    order.put("coinRate", "1");
					order.put("roleId", object.getString("roleId"));
					order.put("roleName", object.getString("roleName"));
					order.put("roleGrade", getFirstAvailableString(object, "roleGrade"));
					order.put("roleBalance", getFirstAvailableString(object, "roleBalance"));
					order.put("vipLevel", getFirstAvailableString(object, "vipLevel"));
					order.put("partyName", "");
					order.put("zoneId", getFirstAvailableString(object, "zoneId", "serverId"));
					order.put("zoneName", getFirstAvailableString(object, "zoneName", "serverName"));
					order.put("gameReceipts", getFirstAvailableString(object, "gameReceipts", "extra"));
                    // ext carries the notify URL under either spelling of the key.
                    order.put("ext", getFirstAvailableString(object, "notifyURL", "notifyUrl"));
                    GM.pay(order);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Role fields come from a JSON string nested under extra, which is parsed again for each
        // field. Only spotType 1, 3 and 4 submit the role. serverId and serverName both get
        // roleServer, and cpUid repeats roleId.
        nativeAndroid.setExternalInterface("doSpot", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "spot :  " + message);
                try {
					JSONObject object = new JSONObject(message);
					String roleName = new JSONObject(object.getString("extra")).getString("roleName");
					String roleServer = new JSONObject(object.getString("extra")).getString("roleServer");
					String roleLevel = new JSONObject(object.getString("extra")).getString("roleLevel");
					String roleId = new JSONObject(object.getString("extra")).getString("roleId");
                    Map<String, String> roleMessage = new HashMap<>();
					roleMessage.put("serverId", roleServer);
					roleMessage.put("serverName", roleServer);
                    roleMessage.put("roleId",roleId);
                    roleMessage.put("roleName",roleName);
                    roleMessage.put("roleLevel",roleLevel);
                    roleMessage.put("roleCreateTime","");
                    roleMessage.put("cpUid",roleId);

                    switch (object.getString("spotType")){
                        case "1":
                            GM.submitRoleInfo(roleMessage);
                            break;
                        case "3":
                            GM.submitRoleInfo(roleMessage);
                            break;
                        case "4":
                            GM.submitRoleInfo(roleMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        nativeAndroid.setExternalInterface("share", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "share: " + message);
                try {
                    JSONObject object = new JSONObject(message);
                    object.getString("shareID");
                    object.getString("shareName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Replies with doGetTokenDone carrying the accessToken query value of mGameUrl. For
        // example, "g?accessToken=abc&logo=false" gives "abc". With no URL, or with a missing or
        // empty token, JS gets no reply.
        nativeAndroid.setExternalInterface("doGetToken", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doGetToken ");
                String accessToken;
                if (!TextUtils.isEmpty(mGameUrl)){
                    Map<String, String> param = UrlUtils.URLRequest(mGameUrl);
                    if (param != null && param.size() > 0) {
                        accessToken = param.get("accessToken");
                        if (!TextUtils.isEmpty(accessToken)) {
                            nativeAndroid.callExternalInterface("doGetTokenDone", accessToken);
                        }
                    }
                }
            }
        });
        // After one second the progress timer stops and the dialog closes. A FloatingLayer is then
        // built through reflection and its show method is called. If the class or its
        // show(Activity) method is missing, the error is printed and nothing else happens. The
        // Handler is bound to the looper of the thread running the callback.
        nativeAndroid.setExternalInterface("doCancelLoading", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doCancelLoading ");
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        stopTimeTask();
                        dialog.cancel();
						try {
							// 反射调用 ui.anew.com.myfloatview 中的 FloatingLayer
							Class<?> floatingLayerClass = Class.forName("ui.anew.com.myfloatview.FloatingLayer");
							Method showMethod = floatingLayerClass.getMethod("show", Activity.class);
							Object floatingLayerInstance = floatingLayerClass.newInstance();
							showMethod.invoke(floatingLayerInstance, OverSeaGameActivity.this);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        });
        nativeAndroid.setExternalInterface("doBind", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });
        nativeAndroid.setExternalInterface("doQuery", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                SDKLog.d(TAG, "查询绑定");
            }
        });
        nativeAndroid.setExternalInterface("doLanguage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                SDKLog.d(TAG, "doLanguage ---> ");
            }
        });
        nativeAndroid.setExternalInterface("doEventInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                SDKLog.d(TAG, "doEventInfo ---> ");

            }
        });
		// 激励广告
		nativeAndroid.setExternalInterface("doAdShow", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String extra) {
				SDKLog.d(TAG, "doAdShow ---> " + extra);
				aligamesRewardVideo.getInstance().showAd(OverSeaGameActivity.this, extra);
			}
		});
		// openUrl
		nativeAndroid.setExternalInterface("openURL", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String url) {
				SDKLog.d(TAG, "openURL ---> " + url);
			}
		});
		// quitGame
		nativeAndroid.setExternalInterface("doExitGame", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String extra) {
				SDKLog.d(TAG, "doExitGame ---> ");
				// Ends the app the same way as GM message 500.
				exitApplication();
			}
		});
        // Parses state from the JSON and passes it to handleStateEvent. The raw message is logged
        // either way.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    String state = obj.getString("state");
                    handleStateEvent(state);
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });
    }

    /*
     * 监听物理返回按钮
     */ 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here and handed only to GM.quit; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
						GM.quit();
						return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only "start" and "running" are logged; any other state is ignored.
     */
    private void handleStateEvent(String state) {
        switch (state)  {
            case "start":
                Log.e(TAG, "stateEngineStarted");
                break;
            case "running":
                Log.e(TAG, "stateEngineRunning");
                break;
            default:
                break;
        }
    }

    /**
     * Covers the engine root with the launch drawable, center-cropped to fill the screen. Tapping
     * it calls GM.login.
     */
    private void showLoadingView() {
        launchScreenImageView = new ImageView(this);
        Drawable bgDraw = getResources().getDrawable(R.drawable.web_background);
        launchScreenImageView.setImageDrawable(bgDraw);
        launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        launchScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GM.login();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(launchScreenImageView, params);
    }

    /**
     * Removes the launch image and clears the drawable's callback so the drawable no longer refers
     * to the view. launchScreenImageView is null afterward.
     */
    private void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(launchScreenImageView);
            Drawable bg = launchScreenImageView.getDrawable();
            launchScreenImageView.setImageDrawable(null);
            bg.setCallback(null);
            launchScreenImageView = null;
            }
        });
    }

	/**
	 * 启动定时器
	 */
	private void startTimeTask() {
		stopTimeTask();
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The count stops at 99, so the dialog never reaches 100 from the timer alone.
					if (currentProgress < 99) {
						currentProgress += 1;
						dialog.setContent(currentProgress);
					} else {
						stopTimeTask();
						return;
					}
				}
			});
			}
		};
		timer.schedule(timerTask, 0, 50);
	}

	private void stopTimeTask() {
		SDKLog.d(TAG, "stopTimeTask");
		// After the first call timer is null, so repeated calls only log.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * finish runs first. The process kill and exit are posted 200 ms later through a Handler on
	 * the calling thread's looper.
	 */
	private void exitApplication() {
		SDKLog.d(TAG, "exitApplication");
		stopTimeTask();
		finish();
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
				System.exit(0);   //常规java/c#的标准退出法，返回值为0代表正常退出
			}
		};
		handler.postDelayed(runnable, 200);
	}

	/**
	 * Returns the value of the first key that is present and not JSON null; a numeric value comes
	 * back as text. If every key is missing, a one-key call returns "" and a multi-key call throws
	 * an exception naming the first key. Example: ("zoneId", "serverId") with only serverId=7
	 * gives "7", and with neither key it throws "No value for zoneId".
	 */
	private String getFirstAvailableString(JSONObject object, String... keys) throws JSONException {
		for (String key : keys) {
			if (object.has(key) && !object.isNull(key)) {
				return object.getString(key);
			}
		}
		if (keys.length == 1) {
			return "";
		}
		throw new JSONException("No value for " + keys[0]);
	}

    @Override
    protected void onDestroy() {
        // Stops the timer and drops references. After GM.onDestroy it resets GM's init flag and
        // the reward singleton, then System.exit(0) ends the process.
        stopTimeTask();
        launchScreenImageView = null;
        rootLayout = null;
        mGameUrl = null;
        nativeAndroid = null;
        super.onDestroy();
        GM.onDestroy();
        resetSdkProcessState();
		System.exit(0);
    }

    /**
     * Sets GM's private static mFlagHasInit to false through reflection; the null target works
     * because the field is static. It then clears aligamesRewardVideo.mInstance. Each step catches
     * Throwable on its own, so a failure in one does not skip the other.
     */
    private void resetSdkProcessState() {
		try {
			Field field = GM.class.getDeclaredField("mFlagHasInit");
			field.setAccessible(true);
			field.setBoolean(null, false);
			SDKLog.d(TAG, "resetSdkProcessState reset GM.mFlagHasInit");
		} catch (Throwable throwable) {
			SDKLog.e(TAG, "resetSdkProcessState failed to reset GM.mFlagHasInit", throwable);
		}
		try {
			aligamesRewardVideo.mInstance = null;
			SDKLog.d(TAG, "resetSdkProcessState reset aligamesRewardVideo singleton");
		} catch (Throwable throwable) {
			SDKLog.e(TAG, "resetSdkProcessState failed to reset reward video singleton", throwable);
		}
	}
}
