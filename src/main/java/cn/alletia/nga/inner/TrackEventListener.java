/*
 * Callback that receives each TrackEvent passed to onEvent.
 */
package cn.alletia.nga.inner;

public interface TrackEventListener {

    void onEvent(TrackEvent event);

}
