/*
 * Posts the device details kept in PayQiAplication as a form to the configured server on a
 * background thread, then stores a yes/no answer in PayQiAplication.registered. The result is true
 * only for a 200 response whose trimmed body is exactly the expected text. A missing imei1, a
 * non-200 status, any other body or any exception gives false.
 */
package com.prinelor.spp;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class RegisterCheckTask extends AsyncTask {
    private static Boolean sendRegisterRequest() {
        // Without imei1 no request is made, and the result is false.
        if (PayQiAplication.imei1 == null) {
            return false;
        }
        HttpPost httpPost = new HttpPost(PayQiAplication.serverUrl);

        // Form fields: a fixed type of 1, both IMEIs, the MAC, the encryption value, the model,
        // and the SDK level with the release string.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("type", "1"));
        parameters.add(new BasicNameValuePair("imei1", PayQiAplication
                .getImei1()));
        parameters.add(new BasicNameValuePair("imei2", PayQiAplication.imei2));
        parameters.add(new BasicNameValuePair("mac", PayQiAplication.mac));
        parameters.add(new BasicNameValuePair("encryption",
                PayQiAplication.encryption));
        parameters.add(new BasicNameValuePair("phonemodel", "android "
                + Build.MODEL));
        parameters
                .add(new BasicNameValuePair("systemversion", "android " + Build.VERSION.SDK+","+android.os.Build.VERSION.RELEASE));

        try {
            // Fields are URL-encoded as UTF-8 in the POST body.
            httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);

            // Any status other than 200 falls through to the false return at the end.
            if (response.getStatusLine().getStatusCode() == 200) {
                // request successed.
                HttpEntity entity1 = response.getEntity();
                String result = null;
                result = EntityUtils.toString(entity1);
                Log.i("t1", "==service="+result);
                if (result != null) {
                    // The body is trimmed and compared exactly, with case mattering. For example,
                    // the expected text followed by a newline still matches, but any other body
                    // gives false.
                    return result.trim().equals("CheckedFailed!");
                }

            }
        } catch (Exception e) {
        }

        return false;

    }


    @Override
    protected Object doInBackground(Object... objects) {
        return sendRegisterRequest();

    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean isReg = (Boolean) o;
        // onPostExecute runs on the main thread, so the flag is written there after the background
        // request ends.
        PayQiAplication.registered = isReg;
        super.onPostExecute(isReg);
    }
}
