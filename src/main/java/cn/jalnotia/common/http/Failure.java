package cn.jalnotia.common.http;

/**
 * Why a call failed: the server's code and message, or only the request's error text.
 */
public class Failure {

	private int code;
	private String msg;

	public Failure(String msg) {
		this.msg = msg;
	}

	public Failure(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
