package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for xUtils 2's HttpUtils (xUtils 2 is not served): sends a request with httpclient on a
 * background thread and hands the body text (status 2xx) or the failure to the callback on the
 * main thread.
 */
public class HttpUtils {

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (CloseableHttpClient client = HttpClients.createDefault()) {
                    HttpRequest request = new HttpRequest(method, url);
                    // Only the params' entity is sent in this stub; xUtils also adds their headers
                    // and query-string parameters to the request.
                    if (params != null && params.getEntity() != null) {
                        request.setEntity(params.getEntity());
                    }
                    HttpResponse response = client.execute(request);
                    final int status = response.getStatusLine().getStatusCode();
                    final String body = response.getEntity() == null ? null
                            : EntityUtils.toString(response.getEntity(), "UTF-8");
                    main.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            if (status < 300) {
                                callBack.onSuccess(new ResponseInfo<T>(status, (T) body));
                            } else {
                                callBack.onFailure(new HttpException("HTTP " + status), body);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }
}
