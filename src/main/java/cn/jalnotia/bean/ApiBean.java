package cn.jalnotia.bean;

/**
 * Envelope of the api30 answers: code (0 or more is success), msg and data.
 */
public class ApiBean<T> {

	private int code;
	private String msg;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
