/*
 * Makes sure UT report parameters carry a unique_log_id. backfill leaves a caller-supplied id
 * untouched and otherwise returns a one-entry map holding the session's id. Each page and event id
 * pair is logged only on its first backfill in this instance.
 */
package cn.alletia.nga.inner;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * UT 上报兜底盖印：确保上报参数带有 unique_log_id。
 */
public class UtPrimaryKeyBackfill extends UtReportPlugin {

    public static final String TAG = "UtPrimaryKeyBackfill";

    /** 客户端主键键名,用于判断入参是否已带。 */
    public static final String UNIQUE_LOG_ID_KEY = "unique_log_id";

    /** 进程内"已盖印"的指纹集。仅作为打印去重。 */
    public final Set<String> reportedPages = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public int[] getEventIds() {
        return new int[]{-1};
    }

    @Override
    public Map<String, String> backfill(
            String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        // 若调用点已自带 unique_log_id,保持调用点赋值(不覆盖)。
        if (args != null) {
            String existing = args.get(UNIQUE_LOG_ID_KEY);
            if (!TextUtils.isEmpty(existing)) {
                // Returning null means nothing is backfilled; a null or empty existing value falls
                // through to the session id.
                return null;
            }
        }
        String uniqueLogId = SessionManager.getInstance().getUniqueLogId();
        // 仅用于日志去重: 同 page+eventId 第一次上报时打一行。
        String fingerprint = page + "/" + eventId;
        // Set.add is true only for a new fingerprint, so page "home" with eventId 2001 logs once
        // under "home/2001", even across threads.
        if (reportedPages.add(fingerprint)) {
            SdkLog.info(TAG, "[ut-ulid-backfill] 兜底盖印 page=" + page + " eventId=" + eventId
                    + " unique_log_id=" + uniqueLogId);
        }
        // 返回需要回填的参数
        Map<String, String> extra = new HashMap<String, String>(2);
        extra.put(UNIQUE_LOG_ID_KEY, uniqueLogId);
        return extra;
    }
}
