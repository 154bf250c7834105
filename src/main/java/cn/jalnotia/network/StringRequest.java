package cn.jalnotia.network;

import java.lang.reflect.Type;

/**
 * Delivers the raw response body as the result, bypassing the Gson parsing in Request.
 */
public abstract class StringRequest extends Request<String> {

	public StringRequest(Type type) {
		super(type);
	}

	@Override
	protected String parse(String response) {
		return response;
	}
}
