/*
 * Part of the API stand-in server (see ApiServer): one call with its form or query parameters.
 */
package apistub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {

    public final ApiServer server;
    public final String path;
    private final Map<String, List<String>> params;

    Call(ApiServer server, String path, Map<String, List<String>> params) {
        this.server = server;
        this.path = path;
        this.params = params;
    }

    /** The first value of a parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    public int intParam(String name, int fallback) {
        String value = param(name);
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Page pageNo (from 1) of pageSize records (10 when not sent), with the total over all pages. */
    public Map<String, Object> page(List<?> all) {
        int pageNo = Math.max(1, intParam("pageNo", 1));
        int pageSize = Math.max(1, intParam("pageSize", 10));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("records", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        page.put("total", all.size());
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        return page;
    }

    /** The user that userId and token name; a missing or wrong pair answers E00048. */
    public Store.User user() {
        Store.User user = server.store().user(intParam("userId", 0));
        if (user == null || !user.token.equals(param("token"))) {
            throw new ApiServer.CodeError("E00048");
        }
        return user;
    }
}
