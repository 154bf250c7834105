/*
 * Runs one form-encoded HTTP request on a background executor and hands the body, parsed by Gson
 * into the type given at construction, to subclass callbacks. A subclass first calls a setRequest
 * overload to store method, URL and parameters. execute then builds the request, runs it with a
 * small retry loop, and on the main thread routes the text to onError, a login callback or
 * onPostExecute. cancel stops the task and aborts the request.
 */
package cn.jalnotia.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.jalnotia.support.MotoonApplication;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class Request<T> {
	public enum Method {
		POST, GET
	};

	private Method mMethod;
	private String mUrl;
	/**
	 * Multi-valued, so one key may carry several values, each sent as its own name=value pair.
	 */
	private MultiValuedMap<String, Object> mParams;
	private AsyncTask<Void, Void, String> mTask;
	private HttpUriRequest mRequest;
	private final Type mType;

	/**
	 * Adds userId and token only when the application has a nonzero user ID and a nonempty token;
	 * they are written into the caller's map itself, replacing entries with those keys. A
	 * setRequest method must run before execute, since switching on a null mMethod throws
	 * NullPointerException.
	 */
	public void setRequest(Method method, String url,
			Map<String, Object> params) {
		mMethod = method;
		mUrl = url;
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		if (MotoonApplication.getInstance().getUserID() != 0
				&& !TextUtils.isEmpty(MotoonApplication.getInstance()
						.getToken())) {
			params.put("userId", MotoonApplication.getInstance().getUserID());
			params.put("token", MotoonApplication.getInstance().getToken());
		}
		mParams = new ArrayListValuedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			mParams.put(entry.getKey(), entry.getValue());
		}
	}

	public void setRequest(Method method, String url,
			MultiValuedMap<String, Object> params) {
		mMethod = method;
		mUrl = url;
		if (params == null) {
			params = new ArrayListValuedHashMap<String, Object>();
		}
		// Unlike the Map overload, put here appends, so a caller-supplied userId keeps its value
		// and gains a second one.
		if (MotoonApplication.getInstance().getUserID() != 0
				&& !TextUtils.isEmpty(MotoonApplication.getInstance()
						.getToken())) {
			params.put("userId", MotoonApplication.getInstance().getUserID());
			params.put("token", MotoonApplication.getInstance().getToken());
		}
		mParams = new ArrayListValuedHashMap<String, Object>();
		mParams.putAll(params);
	}

	/**
	 * Copies the parameters as given, without user ID or token; a null map yields no parameters.
	 */
	public void setRequestWithoutToken(Method method, String url,
			Map<String, Object> params) {
		this.mMethod = method;
		this.mUrl = url;
		mParams = new ArrayListValuedHashMap<String, Object>();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				mParams.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private static HttpPost buildPost(final String url,
			MultiValuedMap<String, Object> params) {
		HttpPost httppost = new HttpPost(url);
		if (params != null && !params.isEmpty()) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> entry : params.entries()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
						toStringSafe(entry.getValue())));
			}
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The header is set even without a body, so an empty POST still declares a UTF-8 form
		// type.
		httppost.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		return httppost;
	}

	private static HttpGet buildGet(final String url,
			MultiValuedMap<String, Object> params) {
		String path = url;
		if (params != null && !params.isEmpty()) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> entry : params.entries()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
						toStringSafe(entry.getValue())));
			}
			// Example: parameters a=1 and b="x y" on url give url?a=1&b=x+y.
			path = String.format("%s?%s", url,
					URLEncodedUtils.format(nameValuePairs, "utf-8"));
		}
		return new HttpGet(path);
	}

	private static String toStringSafe(Object object) {
		return (object == null) ? null : object.toString();
	}

	public void execute() {
		switch (mMethod) {
		case POST:
			mRequest = buildPost(mUrl, mParams);
			break;
		case GET:
			mRequest = buildGet(mUrl, mParams);
			break;
		}
		mTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Request.this.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// At most two attempts: only a SocketException whose message contains EPIPE sets
				// isRetryable again, after sleeping retryCount seconds, so a first such failure
				// waits 1000 ms and a second ends the loop after 2000 ms and returns null.
				boolean isRetryable = true;
				int retryCount = 0;
				HttpClient httpclient = MotoonApplication.getInstance()
						.getHttpClient();
				while (isRetryable && retryCount < 2) {
					isRetryable = false;
					retryCount++;
					try {
						HttpResponse response = httpclient
								.execute(mRequest);
						// Rounds the status down to its hundred, so any 2xx such as 204 counts as
						// success; any other status leaves isRetryable false and the task returns
						// null.
						int statusCode = response.getStatusLine()
								.getStatusCode()
								/ 100
								* 100;
						if (statusCode == 200) {
							HttpEntity entity = response.getEntity();
							StringBuilder out = new StringBuilder();
							// Decodes with the platform default charset and rejoins lines with \n,
							// dropping the final line break.
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(
											new BufferedInputStream(entity
													.getContent())));

							String line = null;
							boolean first = true;
							while ((line = reader.readLine()) != null) {
								if (first) {
									first = false;
								} else {
									out.append("\n");
								}
								out.append(line);
							}
							reader.close();
							return out.toString();
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (SocketException e) {
						String msg = e.getMessage();
						if (!TextUtils.isEmpty(msg) && msg.contains("EPIPE")) {
							long delay = retryCount * 1000;
							try {
								Thread.sleep(delay);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							isRetryable = true;
							continue;
						} else {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// Aborting after the body is read releases the connection held by this request;
				// cancel performs the same check.
				if (mRequest != null && !mRequest.isAborted()) {
					mRequest.abort();
				}

				// A null result (network failure or non-2xx status) and these exact codes go to
				// onError; E00049 calls onUserLogin instead, and neither onError nor onPostExecute
				// runs.
				if (result == null || "E00048".equalsIgnoreCase(result)
						|| "E00200".equalsIgnoreCase(result)
						|| "E00201".equalsIgnoreCase(result)
						|| "E00202".equalsIgnoreCase(result)
						|| "E00203".equalsIgnoreCase(result)
						|| "E00204".equalsIgnoreCase(result)) {
					Request.this.onError(result);
				} else if ("E00049".equalsIgnoreCase(result)) {
					MotoonApplication.getInstance().onUserLogin();
				} else {
					// A body Gson cannot turn into a non-null object is passed raw to onError.
					T obj = parse(result);
					if (obj != null) {
						Request.this.onPostExecute(obj);
					} else {
						onError(result);
					}
				}
			}

			@Override
			protected void onCancelled(String result) {
				super.onCancelled(result);

				if (mRequest != null && !mRequest.isAborted()) {
					mRequest.abort();
				}

				Request.this.onCancelled();
			}

		};
		// Each execute builds a fresh request and task, overwriting mRequest and mTask, so cancel
		// reaches only the latest call.
		mTask.executeOnExecutor(getExecutor());
	}

	public void cancel() {
		// cancel(true) interrupts the background thread, and AsyncTask then calls onCancelled
		// instead of onPostExecute.
		if (mTask != null && (mTask.getStatus() != AsyncTask.Status.FINISHED)) {
			mTask.cancel(true);
		}
		if (mRequest != null && !mRequest.isAborted()) {
			mRequest.abort();
		}
	}

	public AsyncTask.Status getStatus() {
		return mTask != null ? mTask.getStatus() : null;
	}

	private static final String TAG = "Request";

	protected abstract void onError(String error);

	protected void onPreExecute() {
	}

	protected abstract void onPostExecute(T result);

	protected void onCancelled() {
	}

	protected Executor getExecutor() {
		return MotoonApplication.THREAD_POOL_EXECUTOR;
	}

	/**
	 * The type is handed to Gson in parse to build T.
	 */
	public Request(Type type) {
		super();
		mType = type;
	}

	protected T parse(String response) {
		T obj = null;
		try {
			JsonReader reader = new JsonReader(new StringReader(response));
			// Lenient reading accepts loosely formed JSON; any exception is printed and yields
			// null, which onPostExecute reports through onError.
			reader.setLenient(true);
			JsonElement elem = new JsonParser().parse(reader);
			Gson gson = new Gson();
			obj = gson.fromJson(elem, mType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
