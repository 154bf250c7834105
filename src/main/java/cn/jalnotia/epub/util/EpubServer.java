package cn.jalnotia.epub.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.readium.sdk.android.ManifestItem;

/**
 * A small HTTP server that gives the files of the open book to the web view and media players:
 * GET http://host:port/<path relative to the package base path>. Files the book lacks, and every
 * file while no package is set, get 404. Each connection is answered once and closed.
 */
public class EpubServer implements Runnable {
	private static final String TAG = "EpubServer";

	private final String mHost;
	private final int mPort;
	private final org.readium.sdk.android.Package mPackage;
	/** When set, requests are not logged. */
	private final boolean mQuiet;
	private ServerSocket mServerSocket;

	public EpubServer(String host, int port, org.readium.sdk.android.Package pckg, boolean quiet) {
		mHost = host;
		mPort = port;
		mPackage = pckg;
		mQuiet = quiet;
	}

	/**
	 * Binds the port and answers on a background thread; returns at once.
	 */
	public void startServer() {
		try {
			mServerSocket = new ServerSocket();
			mServerSocket.setReuseAddress(true);
			mServerSocket.bind(new InetSocketAddress(mHost, mPort));
			new Thread(this, TAG).start();
		} catch (IOException e) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}

	public void stop() {
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "" + e.getMessage(), e);
			}
		}
	}

	@Override
	public void run() {
		while (!mServerSocket.isClosed()) {
			try {
				final Socket socket = mServerSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, TAG).start();
			} catch (SocketException e) {
				// closed by stop()
			} catch (IOException e) {
				Log.e(TAG, "" + e.getMessage(), e);
			}
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String request = in.readLine();
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				// headers are not used
			}
			String[] parts = request == null ? new String[0] : request.split(" ");
			String method = parts.length > 0 ? parts[0] : "";
			boolean head = "HEAD".equals(method);
			String path = parts.length > 1 ? parts[1] : "/";
			if (!mQuiet) {
				Log.d(TAG, "request " + request);
			}
			byte[] content = null;
			String contentType = "application/octet-stream";
			if (mPackage != null && (head || "GET".equals(method))) {
				path = path.startsWith("/") ? path.substring(1) : path;
				content = mPackage.getContent(path);
				ManifestItem item = mPackage.getManifestItem(path);
				if (item != null) {
					contentType = item.getMediaType();
				}
			}
			OutputStream out = socket.getOutputStream();
			if (content == null) {
				byte[] body = "Not Found".getBytes("ISO-8859-1");
				out.write(("HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				if (!head) {
					out.write(body);
				}
			} else {
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nContent-Length: " + content.length
						+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				if (!head) {
					out.write(content);
				}
			}
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "" + e.getMessage(), e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
