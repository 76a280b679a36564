/*
 * Sends one HTTP request through HttpURLConnection and wraps the outcome in an HttpResponse,
 * holding either the server's status and body or a negative local code with a message. Callers
 * configure the request with chained setters, then call execute, which checks connectivity and
 * runs executePost. executePost opens the connection, through the system proxy when one is set,
 * and stores it in the shared field. sendBody then writes the body and reads the status and
 * response bytes. The volatile connection and canceled fields let cancel, called from another
 * thread, disconnect a request that is still running.
 */
package cn.alletia.nga.inner;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Http请求
 */
public class HttpRequest {
    /**
     * Given in seconds; the constructor turns it into 10000 milliseconds.
     */
    public static final int DEFAULT_TIMEOUT = 10;
    public volatile HttpURLConnection connection;
    public volatile boolean canceled = false;
    public String url;
    public String host;
    /**
     * Used for both the connect timeout and the read timeout.
     */
    public int timeoutMillis;
    public HttpMethod method;
    public String userAgent;

    /**
     * A new request defaults to POST with a 10-second timeout; url still has to be set, or
     * executing returns code -20.
     */
    public HttpRequest() {
        setTimeout(DEFAULT_TIMEOUT);
        setMethod(HttpMethod.POST);
    }

    public HttpRequest setTimeout(int timeoutSeconds) {
        // Zero or negative values are ignored, so setTimeout(0) after the constructor keeps 10000
        // ms.
        if (timeoutSeconds <= 0) {
            return this;
        }
        this.timeoutMillis = timeoutSeconds * 1000;
        return this;
    }

    public HttpRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * 设置 Host 请求头
     */
    public HttpRequest setHost(String host) {
        // Empty input leaves the old value in place, so a setter can never clear host, userAgent
        // or url.
        if (TextUtils.isEmpty(host)) {
            return this;
        }
        this.host = host;
        return this;
    }

    public HttpRequest setUserAgent(String userAgent) {
        if (TextUtils.isEmpty(userAgent)) {
            return this;
        }
        this.userAgent = userAgent;
        return this;
    }

    public HttpRequest setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return this;
        }
        this.url = url;
        return this;
    }

    /**
     * Always goes through executePost, whatever method holds. It returns -3 when offline, -11 for
     * an IOException after cancel, and -5 for any other IOException, with the exception text
     * appended.
     */
    public HttpResponse execute(byte[] requestBody) {
        int code;
        String message;
        if (NetworkUtils.isConnected()) {
            try {
                return executePost(requestBody);
            } catch (IOException e) {
                e.printStackTrace();
                // canceled tells a failure caused by cancel apart from a real I/O error.
                if (canceled) {
                    code = -11;
                    message = "取消请求";
                } else {
                    code = -5;
                    message = "连接超时\n" + e.getMessage();
                }
                // executePost skipped its own cancel, so the connection is released here.
                cancel();
            }
        } else {
            code = -3;
            message = "没有网络";
        }
        return HttpResponse.of(code, message);
    }

    public final HttpResponse executePost(byte[] requestBody) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return HttpResponse.of(-20, "请求地址为空");
        }
        URL url = new URL(this.url);
        Proxy proxy = getSystemProxy();
        HttpURLConnection connection;
        if (proxy != null) {
            connection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        // The verb comes from the method field, and output is enabled either way, so the body is
        // still written when method is GET.
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("User-Agent", userAgent);
        if (!TextUtils.isEmpty(host)) {
            connection.setRequestProperty("Host", host);
        }
        // The connection is published before sending so that cancel can disconnect it while the
        // request is in flight.
        this.connection = connection;

        HttpResponse result = sendBody(requestBody);
        // Disconnects and clears the connection afterwards, and leaves canceled set to true.
        cancel();
        return result;
    }

    public HttpResponse executeGet(byte[] requestBody) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return HttpResponse.of(-20, "请求地址为空");
        }
        URL url = new URL(this.url);
        Proxy proxy = getSystemProxy();
        HttpURLConnection connection;
        if (proxy != null) {
            connection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        // Throws unless method is GET.
        Preconditions.check(HttpMethod.GET.equals(method));
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // Writing a body would turn the request into a POST, so a GET sends none.
        connection.setDoOutput(false);
        connection.setUseCaches(false);
        this.connection = connection;

        HttpResponse result = sendBody(requestBody);
        cancel();
        return result;
    }

    public final Proxy getSystemProxy() {
        //读取当前网络的代理信息
        String proxyHost = android.net.Proxy.getDefaultHost();
        int proxyPort = android.net.Proxy.getDefaultPort();
        Proxy proxy = null;
        // getDefaultHost gives null and getDefaultPort gives -1 when no proxy is set; for example,
        // a host with port 8080 becomes an HTTP proxy at that host and port.
        if (proxyHost != null && -1 != proxyPort) {
            //设置代理
            InetSocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
            proxy = new Proxy(Proxy.Type.HTTP, sa);
        }
        return proxy;
    }

    /**
     * 写入请求内容
     */
    public final HttpResponse sendBody(byte[] requestBody) throws IOException {
        final HttpURLConnection connection = this.connection;
        // The body is written only when output is enabled, so the GET path ignores requestBody.
        if (connection.getDoOutput()) {
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.write(requestBody);
            dos.flush();
            dos.close();
        }
        int code = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream for error statuses, so those reach execute
        // as -5 instead of a response.
        byte[] response = readAll(connection.getInputStream());
        connection.getInputStream().close();
        return HttpResponse.of(code, response);
    }

    /**
     * 接收返回的内容
     */
    public final byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads at most 1024 bytes per pass until end of stream; 2500 bytes arrive as 1024, 1024
        // and 452.
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] data = baos.toByteArray();
        IoUtils.closeQuietly(baos);
        return data;
    }

    /**
     * 是否可取消的
     */
    public final boolean isActive() {
        return !canceled && connection != null;
    }

    /**
     * 取消执行，清理连接
     */
    public synchronized void cancel() {
        // The state is read before canceled flips; reading it afterwards would make isActive
        // always false, and disconnect would never run.
        boolean active = isActive();
        canceled = true;
        if (active) {
            connection.disconnect();
        }
        connection = null;
    }

    public enum HttpMethod {
        GET, POST
    }

}
