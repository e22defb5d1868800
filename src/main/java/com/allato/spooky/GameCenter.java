/*
 * Sends one app-start activation report to an HTTP endpoint. AppStart scrambles the device-info
 * text with StringEncrypt and builds the REST path from the platform and index. It then signs path
 * plus scrambled text with Signature and posts the scrambled text through HttpRequest, with the
 * signature as the Authorization header. All of this is synchronous and blocks the calling thread
 * on network I/O, which is why MainActivity runs it on a background thread. Failures are only
 * logged, and nothing is returned to the caller.
 */
package com.allato.spooky;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GameCenter {

    /**
     * The first placeholder is the platform and the second is the index; platform "gamecaff" and
     * index 1 give "/apiv1/ads/client/appstart/gamecaff/1".
     */
    final static String USER_APPSTART_URL = "/apiv1/ads/client/appstart/%s/%s";

    /**
     * This one value is both the XOR key table in StringEncrypt and the HMAC key in Signature, so
     * changing it changes both outputs.
     */
    final static String KEYS = "YOUR_GAMECENTER_KEY";
    final static String SECRET_KEY = "";
    final static String ACCESS_KEY = "";
    final static String AUTHORIZATION = "Authorization";

    static public void AppStart(String url, String platform, String deviceInfo, int index) {
        Log.i("GameCenter.AppStart", "Charset.defaultCharset():" + Charset.defaultCharset());
        Log.i("GameCenter.AppStart", "url:" + url);
        Log.i("GameCenter.AppStart", "platform:" + platform);
        Log.i("GameCenter.AppStart", "deviceInfo:" + deviceInfo);
        Log.i("GameCenter.AppStart", "index:" + index);

        String encryptTxt = StringEncrypt(deviceInfo);
        Log.i("GameCenter.AppStart", "encryptTxt:" + encryptTxt);

        String restfulURI = String.format(USER_APPSTART_URL, platform, index);
        Log.i("GameCenter.AppStart", "restfulURI:" + restfulURI);

        String requestUrl = url + restfulURI;
        Log.i("GameCenter.AppStart", "url:" + requestUrl);

        Log.i("GameCenter.AppStart", "AUTHORIZATION:" + AUTHORIZATION);

        // Signature is deterministic, so this logged value matches the one computed again below
        // for the header.
        Log.i("GameCenter.AppStart", "Signature:" + Signature(restfulURI, encryptTxt));

        try {
            // If the HMAC fails, Signature returns its initial empty result and the request is
            // still sent with that header value.
            String authorization = Signature(restfulURI, encryptTxt);
            HttpRequest(requestUrl, encryptTxt, AUTHORIZATION, authorization);
        } catch (Exception e) {
            Log.e("GameCenter.AppStart", "" + e.getMessage());
        }
    }

    /**
     * Picks one key character using the last character's code modulo the key length, and XORs
     * every character except the last with it. The last character stays unchanged, so the key
     * choice can be recovered from the output. With a 10-character key, a final '}' (125) picks
     * index 5. MainActivity's JSON always ends in '}', so its calls always use the same key
     * character. The result is UTF-8 encoded, then Base64 encoded without line breaks.
     */
    static public String StringEncrypt(String src) {
        char[] keys = KEYS.toCharArray();
        char[] c = src.toCharArray();
        String result;
        // Zero- or one-character input has no characters to XOR, so it is only Base64 encoded.
        if (c.length <= 1) {
            result = Base64.encodeToString(src.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        } else {
            int index = (c[c.length - 1]) % keys.length;
            char key = keys[index];
            for (int i = 0; i < c.length - 1; i++) {
                // XOR is its own inverse: applying the same key character again restores the
                // original character.
                c[i] = (char) (c[i] ^ key);
            }
            result = Base64.encodeToString(new String(c).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        }
        return result;
    }

    /**
     * Builds a new OkHttpClient for each call and posts msg as the form field "msg" with one
     * custom header. The call blocks until the server replies. The body is read and logged only
     * for 2xx responses, and any exception is logged and swallowed.
     */
    static void HttpRequest(String url, String msg, String headerKey, String headerValue) {
        try {
            Log.d("GameCenter.HttpRequest", "url:" + url);
            Log.d("GameCenter.HttpRequest", "msg:" + msg);
            Log.d("GameCenter.HttpRequest", "headerKey:" + headerKey);
            Log.d("GameCenter.HttpRequest", "headerValue:" + headerValue);

            OkHttpClient client = new OkHttpClient();

            final RequestBody requestBody = new FormBody.Builder()
                    .add("msg", msg)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .header(headerKey, headerValue)
                    .post(requestBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                Log.d("GameCenter.HttpRequest", "response.code()==" + response.code());
                Log.d("GameCenter.HttpRequest", "response.message()==" + response.message());
                // A response body can be read only once, and string() consumes it.
                Log.d("GameCenter.HttpRequest", "res==" + response.body().string());

            }
            // Closing releases the connection whether or not the response was successful.
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GameCenter.HttpRequest", "e.msg:" + e.getMessage());
        }
    }

    /**
     * Computes HMAC-SHA256, keyed with the UTF-8 bytes of KEYS, over the path with the message
     * appended when one is given. The 32-byte MAC becomes 44 Base64 characters without line
     * breaks, and ACCESS_KEY is prefixed to that text.
     */
    static String Signature(String requestUrl, String message) {
        String result = "";
        try {
            if (message != null && message != "") {
                requestUrl += message;
            }

            byte[] secretKeyBytes = KEYS.getBytes(Charset.forName("UTF-8"));
            byte[] messageBytes = requestUrl.getBytes(Charset.forName("UTF-8"));
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec =
                    new SecretKeySpec(secretKeyBytes, "HmacSHA256");
            mac.init(secretKeySpec);
            byte[] data = mac.doFinal(messageBytes);

            result += ACCESS_KEY + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            System.out.println("Error HmacSHA256 ===========" + e.getMessage());
        }

        return result;
    }

}
