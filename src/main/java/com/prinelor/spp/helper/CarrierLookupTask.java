/*
 * Looks up a phone number's region and carrier with an HTTP form POST on a background thread and
 * shows the result in a TextView. doInBackground runs the request through queryCarrier, which
 * returns null on any failure. onPostExecute runs on the UI thread and writes the text only when
 * both the result and the view are non-null.
 */
package com.prinelor.spp.helper;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class CarrierLookupTask extends AsyncTask {
    private final String number;
    private final TextView resultView;

    CarrierLookupTask(final String number, final TextView resultView) {
        this.number = number;
        this.resultView = resultView;
    }

    private String queryCarrier() {
        String result = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost =
                new HttpPost(
                        "http://webservice.webxml.com.cn/WebServices/MobileCodeWS.asmx/getMobileCodeInfo");
        // The form fields are sent URL-encoded as UTF-8 in the POST body, and the number goes in
        // unchanged.
        List parms = new ArrayList();
        parms.add(new BasicNameValuePair("mobileCode", number));
        parms.add(new BasicNameValuePair("userId", ""));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String text = EntityUtils.toString(response.getEntity());
                if (text != null) {
                    // Strips every markup tag so only the response's text content remains, then
                    // trims the ends.
                    text = text.replaceAll("</?[^>]+>", "");
                    text = text.trim();
                }
                if (text != null) {
                    // The stripped text is split on single spaces. At least three fields are
                    // needed: fields[1] gives the place text and fields[2] is searched for a
                    // carrier keyword.
                    String[] fields = text.split(" ");

                    if (fields != null && fields.length >= 3) {
                        String carrier = "";
                        // The three keywords are tested in this order and the first one contained
                        // in fields[2] is kept. The result is fields[1], a hyphen and that
                        // keyword, or fields[1] alone when no keyword matches.
                        if (fields[2].contains("\u8054\u901a")) {
                            carrier = "\u8054\u901a";
                        } else if (fields[2].contains("\u79FB\u52A8")) {
                            carrier = "\u79FB\u52A8";
                        } else if (fields[2].contains("\u7535\u4FE1")) {
                            carrier = "\u7535\u4FE1";
                        }

                        carrier = carrier.trim();
                        if (carrier.length() > 0) {
                            text = fields[1] + "-" + carrier;
                        } else {
                            text = fields[1];
                        }
                        result = text;
                    }
                }
            }
        } catch (Exception e) {
            // Any network, encoding or parsing failure lands here and leaves result null, so the
            // view is not touched.
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections
            // whether or not the request succeeded.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        return queryCarrier();
    }

    @Override
    protected void onPostExecute(final Object result) {
        String display = (String) result;
        if (display != null && resultView != null) {
            resultView.setText(display);
        }
        Log.i("t2", "gui shu di==" + display);
        super.onPostExecute(display);
    }
}
