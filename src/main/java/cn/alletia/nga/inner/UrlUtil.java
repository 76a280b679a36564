package cn.alletia.nga.inner;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlUtil {

    /**
     * 从URL中获取Host
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Uri.getHost() returns null when the URL has no authority (for example a relative path),
        // so callers can get null as well as "".
        return Uri.parse(url).getHost();
    }

    /**
     * Returns a new URL appended with paramKey and paramValue.
     * <p>
     * ATTENTION: this method is designed for appending a single param which not exists in the original url.
     */
    public static String appendParam(String oriUrl, String paramKey, String paramValue) {
        // Any empty argument returns oriUrl unchanged, so a null oriUrl comes back as null. Key
        // and value are appended as given, without encoding.
        if (TextUtils.isEmpty(oriUrl) || TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramValue)) {
            return oriUrl;
        }

        StringBuilder url = null;
        // 原本没有参数
        if (!oriUrl.contains("?")) {
            // A fragment stays last: "a#f" becomes "a?k=v#f".
            int hashStartIndex = oriUrl.contains("#") ? oriUrl.indexOf('#') : oriUrl.length();
            url = new StringBuilder(oriUrl).insert(hashStartIndex, "?" + paramKey + "=" + paramValue);
        } else if (!oriUrl.contains("#")) {
            // 原本有参数，且不包含hash字段
            url = new StringBuilder(oriUrl).append('&').append(paramKey).append('=').append(paramValue);
        } else {
            // 同时存在query params以及hash字段，这种情况就是需要在#符号前插入新的参数字段
            int hashStartIndex = oriUrl.indexOf('#'); // # 的位置
            int queryStartIndex = oriUrl.indexOf('?'); // ？的位置

            // Example: "a?x=1#f" becomes "a?x=1&k=v#f", so the new param stays before the
            // fragment.
            if (hashStartIndex > queryStartIndex) {
                // 正常情况
                String hashParams = oriUrl.substring(hashStartIndex); // 截取字符串的 # 本身也需要一起截取处理到
                String queryParams = oriUrl.substring(0, hashStartIndex); // 不包含 # 本身

                url = new StringBuilder(queryParams).append('&').append(paramKey).append('=').append(paramValue).append(hashParams);
            } else {
                // Here '#' comes before '?', so the '?' is part of the fragment and there is no
                // query: "a#f?x" becomes "a?k=v#f?x".
                url = new StringBuilder(oriUrl).insert(hashStartIndex, "?" + paramKey + "=" + paramValue);
            }
        }

        return url.toString();
    }

    /**
     * 获取query string中的key-value键值对
     */
    public static Map<String, String> getQueryParams(Uri uri) {
        Map<String, String> params = new HashMap<String, String>();
        if (uri == null) {
            return params;
        }

        // getQueryParameterNames() throws UnsupportedOperationException for opaque URIs such as
        // "mailto:x".
        Set<String> queryNames = uri.getQueryParameterNames();
        for (String key : queryNames) {
            // For a repeated key this returns only the first value, decoded.
            String value = uri.getQueryParameter(key);
            if (value != null) {
                params.put(key, value);
            }
        }
        return params;
    }

    /**
     * Parse url param as map
     */
    public static Map<String, String> parseQueryParams(String oriUrl) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(oriUrl)) {
            return params;
        }
        // Copies into a new map, so an empty URL or a URL without a query gives an empty map.
        params.putAll(getQueryParams(Uri.parse(oriUrl)));
        return params;
    }

}
