package cn.jalnotia.bean;

import java.io.Serializable;

/**
 * The logged-in user as the login answer gives it: the user id and the token sent with later
 * requests.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private String token;

	public int getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
