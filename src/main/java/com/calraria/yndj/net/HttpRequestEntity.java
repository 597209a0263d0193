package com.calraria.yndj.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * RequestEntity 的实现：action 为完整的请求地址，参数在 GET 时拼在地址后，在 POST 时作为表单发送；
 * 不支持上传文件。
 */
public class HttpRequestEntity implements RequestEntity {

	private String action;
	private String queryString;
	private Charset charset = Charset.forName("UTF-8");
	private Method method = Method.GET;
	private final List<String[]> queries = new ArrayList<String[]>();

	@Override
	public RequestEntity setAction(String action) {
		return setAction(action, null);
	}

	@Override
	public RequestEntity setAction(String action, String queryString) {
		this.action = action;
		this.queryString = queryString;
		return this;
	}

	@Override
	public RequestEntity setCharset(Charset charset) {
		this.charset = charset;
		return this;
	}

	@Override
	public RequestEntity setMethod(Method method) {
		this.method = method;
		return this;
	}

	@Override
	public RequestEntity addQuery(String key, double value) {
		return addQuery(key, String.valueOf(value));
	}

	@Override
	public RequestEntity addQuery(String key, long value) {
		return addQuery(key, String.valueOf(value));
	}

	@Override
	public RequestEntity addQuery(String key, float value) {
		return addQuery(key, String.valueOf(value));
	}

	@Override
	public RequestEntity addQuery(String key, int value) {
		return addQuery(key, String.valueOf(value));
	}

	@Override
	public RequestEntity addQuery(String key, char value) {
		return addQuery(key, String.valueOf(value));
	}

	@Override
	public RequestEntity addQuery(String key, byte value) {
		return addQuery(key, String.valueOf(value));
	}

	@Override
	public RequestEntity addQuery(String key, String value) {
		// null 的参数不发送
		if (value != null) {
			queries.add(new String[] { key, value });
		}
		return this;
	}

	@Override
	public RequestEntity addQuery(String key, Object obj) {
		return addQuery(key, obj == null ? null : obj.toString());
	}

	@Override
	public RequestEntity addFile(String fileKey, String type, String file) {
		throw new UnsupportUploadFileException();
	}

	Method getMethod() {
		return method;
	}

	Charset getCharset() {
		return charset;
	}

	/**
	 * 表单编码的参数，含 setAction 给出的 queryString。
	 */
	String encodedQuery() {
		StringBuilder sb = new StringBuilder();
		if (queryString != null && queryString.length() > 0) {
			sb.append(queryString);
		}
		try {
			for (String[] q : queries) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(q[0], charset.name())).append('=')
						.append(URLEncoder.encode(q[1], charset.name()));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * 请求地址；GET 请求带上参数。
	 */
	public String getUrl() {
		String query = encodedQuery();
		if (method == Method.POST || query.length() == 0) {
			return action;
		}
		return action + (action.indexOf('?') < 0 ? "?" : "&") + query;
	}
}
