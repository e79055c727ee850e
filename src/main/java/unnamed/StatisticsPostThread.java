package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Posts one statistics form to the collector and broadcasts the answer as
 * com.hpns.android.intent.POSTRESPONSE (extra success).
 */
public final class StatisticsPostThread extends Thread {
    private final Context context;
    private final String url;
    private final List<NameValuePair> params;

    public StatisticsPostThread(Context context, String url, List<NameValuePair> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    @Override
    public void run() {
        // Stays false on any exception, so the receiver keeps the counts.
        boolean success = false;
        // try-with-resources closes the client after each post.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            // Only status 200 counts as success. Other 2xx codes do not.
            success = response.getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            Logger2.logError("HpnsStatisticsInfo", "post to " + url + " failed: " + e);
        }
        // Sent after failure too, since the receiver decides by the extra. setPackage keeps it
        // inside this app.
        context.sendBroadcast(new Intent("com.hpns.android.intent.POSTRESPONSE")
                .setPackage(context.getPackageName()).putExtra("success", success));
    }
}
