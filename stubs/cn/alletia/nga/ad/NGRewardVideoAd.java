// Stand-in for the NGA ad SDK (an ad service that can't be had here): showing plays the video
// through, rewards the player and closes; callbacks come on the main thread.
package cn.alletia.nga.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class NGRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public class MediationManager {
        public boolean isReady() {
            return !mDestroyed;
        }

        public void destroy() {
            mDestroyed = true;
        }
    }

    private final MediationManager mMediationManager = new MediationManager();
    private RewardAdInteractionListener mListener;
    private boolean mDestroyed;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mDestroyed) {
                    mListener.onVideoError();
                    return;
                }
                mListener.onAdShow();
                mListener.onVideoComplete();
                mListener.onRewardArrived(true, 0, new Bundle());
                mListener.onAdClose();
            }
        });
    }

    public MediationManager getMediationManager() {
        return mMediationManager;
    }
}
