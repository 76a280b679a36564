// Stand-in for the NGA ad SDK (an ad service that can't be had here): a load with a code id gives
// an ad, one without an error; callbacks come on the main thread.
package cn.alletia.nga.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.alletia.nga.config.AdPlacement;

public class NGAdBase {
    public static final int ERROR_NO_CODE_ID = 4101;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(NGRewardVideoAd ad);

        void onRewardVideoCached(NGRewardVideoAd ad);
    }

    public NGAdBase(Activity activity) {
    }

    public void loadRewardVideoAd(final AdPlacement placement, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement.getCodeId())) {
                    listener.onError(ERROR_NO_CODE_ID, "code id is missing");
                    return;
                }
                listener.onRewardVideoAdLoad(new NGRewardVideoAd());
            }
        });
    }
}
