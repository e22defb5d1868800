/*
 * Sends HTTP requests with Apache HttpClient and turns each reply into JSON or text. post,
 * postByte and get each build a fresh client with 10 s timeouts and send the request. On status
 * 200 they read the whole body as UTF-8, trim it with JsonFilter and parse it into a JSONObject.
 * Any other status, or any exception, gives an error object holding ret 1, a localized msg found
 * by name through getIdentifier, and httpaction set to the shared static httpHelper. getWithString
 * follows the same path but returns the raw body, or that error object as a string.
 */
package com.bradanix.xdsdk;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpHelper {

	/**
	 * Put under "httpaction" in every error object built here; being static and not final, one
	 * value is shared by all calls.
	 */
	static String httpHelper = "help";

	/**
	 * Returns the server's JSON object on status 200, otherwise an error object shaped like
	 * {"ret":1,"msg":...,"httpaction":"help"}.
	 */
	public static JSONObject post(String url, String postStr, Activity ctx) {

		JSONObject retObject = null;

		try {
			HttpClient client = new DefaultHttpClient();
			// 10000 ms = 10 s to connect, and at most as long between two reads of the response.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			// Limit
			HttpPost post = new HttpPost(url);
			// Encoded as utf-8, as the header below says.
			StringEntity entity = new StringEntity(postStr, "UTF-8");
			post.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");

			post.setEntity(entity);
			HttpResponse response = client.execute(post);

			// Check if server response is valid
			int code = response.getStatusLine().getStatusCode();
			// Only 200 counts as success; any other status, including other 2xx codes such as 204,
			// takes the error branch.
			if (code != 200) {
				retObject = new JSONObject();
				// ret 1 marks failure for callers.
				retObject.put("ret", 1);
				retObject.put(
						"msg",
						ctx.getString(HttpHelper.getIdentifier(ctx,
								"ERROR_NETWORD_FAILED", "string")));

				retObject.put("httpaction", httpHelper);
			} else {
				// The body is decoded as UTF-8 whatever charset the server declares.
				Reader r = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), "UTF-8"));

				// Json
				StringBuilder buf = new StringBuilder();
				int ch;
				char[] tmp = new char[1000];
				// read returns -1 at end of stream and at most 1000 chars per call, so a 2500-char
				// body takes reads of 1000, 1000 and 500.
				while ((ch = r.read(tmp)) >= 0) {
					buf.append(tmp, 0, ch);
				}
				String resultTmp = buf.toString();
				// JsonFilter drops anything before the first '{'; if there is no '{' it throws,
				// and the catch below returns the error object.
				resultTmp = JsonFilter(resultTmp);

				// If the text parses to something other than an object, such as a JSON array, the
				// cast throws and the catch below returns the error object.
				retObject = (JSONObject) new JSONTokener(resultTmp)
						.nextValue();

			}
			// Reached only when no exception was thrown above.
			client.getConnectionManager().shutdown();

		} catch (Exception e) {
			// Timeouts, I/O errors and unparseable bodies all end here with the same content as
			// the non-200 case, so callers cannot tell these failures apart.
			retObject = new JSONObject();
			try {
				retObject.put("ret", 1);
				retObject.put(
						"msg",
						ctx.getString(HttpHelper.getIdentifier(ctx,
								"ERROR_NETWORD_FAILED", "string")));
				retObject.put("httpaction", httpHelper);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		return retObject;
	}
	/**
	 * Same flow as post, but the bytes are sent as given and the status code of every reply is
	 * logged.
	 */
	public static JSONObject postByte(String url, byte[] postByte,
			Activity ctx) {

		JSONObject retObject = null;

		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			// Limit
			HttpPost post = new HttpPost(url);
			// No encoding is applied to the bytes; the Content-Type header below still names utf-8
			// form data.
			ByteArrayEntity entity = new ByteArrayEntity(postByte);
			post.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");

			post.setEntity(entity);
			HttpResponse response = client.execute(post);

			// Check if server response is valid
			int code = response.getStatusLine().getStatusCode();
			Log.e("HttpHelper", code + "");
			if (code != 200) {
				retObject = new JSONObject();
				retObject.put("ret", 1);
				retObject.put(
						"msg",
						ctx.getString(HttpHelper.getIdentifier(ctx,
								"ERROR_NETWORD_FAILED", "string")));

				retObject.put("httpaction", httpHelper);
			} else {
				Reader r = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), "UTF-8"));

				// Json
				StringBuilder buf = new StringBuilder();
				int ch;
				char[] tmp = new char[1000];
				while ((ch = r.read(tmp)) >= 0) {
					buf.append(tmp, 0, ch);
				}
				String resultTmp = buf.toString();
				resultTmp = JsonFilter(resultTmp);

				retObject = (JSONObject) new JSONTokener(resultTmp)
						.nextValue();

			}
			client.getConnectionManager().shutdown();

		} catch (Exception e) {
			// getLocalizedMessage can be null, which Log.e would not take.
			Log.e("HttpHelper", String.valueOf(e.getLocalizedMessage()));
			retObject = new JSONObject();
			try {
				retObject.put("ret", 1);
				retObject.put(
						"msg",
						ctx.getString(HttpHelper.getIdentifier(ctx,
								"ERROR_NETWORD_FAILED", "string")));
				retObject.put("httpaction", httpHelper);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		return retObject;
	}

	/**
	 * Sends a GET to url with the same reply handling as post; non-200 codes are logged and
	 * exceptions print a stack trace.
	 */
	public static JSONObject get(String url, Activity ctx) {

		JSONObject retObject = null;
		try {

			HttpGet httpRequest = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			// Limit
			HttpResponse response = client
					.execute(httpRequest);

			// Check if server response is valid
			int code = response.getStatusLine().getStatusCode();
			if (code != 200) {
				retObject = new JSONObject();
				Log.e("statusCode", "" + code);
				retObject.put("ret", 1);

				retObject.put(
						"msg",
						ctx.getString(HttpHelper.getIdentifier(ctx,
								"ERROR_NETWORD_FAILED", "string")));
				retObject.put("httpaction", httpHelper);

			} else {
				Reader r = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), "UTF-8"));

				// Json
				StringBuilder buf = new StringBuilder();
				int ch;
				char[] tmp = new char[1000];
				while ((ch = r.read(tmp)) >= 0)
					buf.append(tmp, 0, ch);
				String resultTmp = buf.toString();
				resultTmp = JsonFilter(resultTmp);

				retObject = (JSONObject) new JSONTokener(resultTmp)
						.nextValue();
			}
			client.getConnectionManager().shutdown();

		} catch (Exception e) {

			e.printStackTrace();
			retObject = new JSONObject();
			try {
				retObject.put("ret", 1);
				retObject.put(
						"msg",
						ctx.getString(HttpHelper.getIdentifier(ctx,
								"ERROR_NETWORD_FAILED", "string")));
				retObject.put("httpaction", httpHelper);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		return retObject;

	}

	/**
	 * Returns the body text exactly as read, with no JsonFilter and no parsing; starts as "" and
	 * on failure becomes the serialized error object.
	 */
	public static String getWithString(String url, Activity ctx) {

		String retStr = "";

		try {

			HttpGet httpRequest = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			// Limit
			HttpResponse response = client
					.execute(httpRequest);

			// Check if server response is valid
			int code = response.getStatusLine().getStatusCode();
			if (code != 200) {
				JSONObject retObject = new JSONObject();
				Log.e("statusCode", "" + code);
				retObject.put("ret", 1);

				retObject.put(
						"msg",
						ctx.getString(HttpHelper.getIdentifier(ctx,
								"ERROR_NETWORD_FAILED", "string")));
				retObject.put("httpaction", httpHelper);
				retStr = retObject.toString();

			} else {
				Reader r = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), "UTF-8"));

				// Json
				StringBuilder buf = new StringBuilder();
				int ch;
				char[] tmp = new char[1000];
				while ((ch = r.read(tmp)) >= 0)
					buf.append(tmp, 0, ch);
				// Unlike the other methods, text before the first '{' and "\r\n" line endings are
				// kept.
				retStr = buf.toString();

			}
			client.getConnectionManager().shutdown();

		} catch (Exception e) {

			e.printStackTrace();
			JSONObject retObject = new JSONObject();
			try {
				retObject.put("ret", 1);
				retObject.put(
						"msg",
						ctx.getString(HttpHelper.getIdentifier(ctx,
								"ERROR_NETWORD_FAILED", "string")));
				retObject.put("httpaction", httpHelper);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Callers get the error as JSON text, the same shape the other methods return as an
			// object.
			retStr = retObject.toString();

		}
		return retStr;

	}

	/**
	 * Cuts everything before the first '{' and turns CRLF into LF; for example "x{\"a\":1}\r\n"
	 * becomes "{\"a\":1}\n". With no '{', indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String JsonFilter(String jsonstr) {

		jsonstr = jsonstr.substring(jsonstr.indexOf("{"));

		return jsonstr.replace("\r\n", "\n");

	}

	/**
	 * Finds a resource id by name and type in the app's own package; Resources.getIdentifier
	 * returns 0 when there is no match.
	 */
	public static int getIdentifier(Activity ctx, String name, String type) {

		return ctx.getApplicationContext()
				.getResources()
				.getIdentifier(name, type, ctx.getPackageName());
	}

}
