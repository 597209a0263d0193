/*
 * Declares a fluent request builder in which every setter and every addQuery or addFile overload
 * returns a RequestEntity. Calls can therefore be chained to set the action, charset, method,
 * query parameters and files. How the parameters are encoded is left to implementations.
 */
package com.calraria.yndj.net;

import java.nio.charset.Charset;

public interface RequestEntity {
	
	/**
	 * Wildcard image MIME type, usable as the type argument of addFile.
	 */
	String MIME_IMAGE = "image/*";
	
	public enum Method {
		GET, POST // Request的类型
	}

	public RequestEntity setAction(String action);
	
	public RequestEntity setAction(String action, String queryString);
	
	public RequestEntity setCharset(Charset charset);
	
	public RequestEntity setMethod(Method method);
	
	public RequestEntity addQuery(String key, double value);
	
	public RequestEntity addQuery(String key, long value);
	
	public RequestEntity addQuery(String key, float value);
	
	public RequestEntity addQuery(String key, int value);
	
	public RequestEntity addQuery(String key, char value);
	
	public RequestEntity addQuery(String key, byte value);
	
	public RequestEntity addQuery(String key, String value);
	
	public RequestEntity addQuery(String key, Object obj);
	
	public RequestEntity addFile(String fileKey, String type, String file);
	
	/**
	 * Extends RuntimeException, so code that throws it needs no throws clause and callers are not
	 * forced to catch it.
	 */
	public static class UnsupportUploadFileException extends RuntimeException {
		private static final long serialVersionUID = -8618015003656800874L;

		public UnsupportUploadFileException() {
			super();
		}

		public UnsupportUploadFileException(String detailMessage) {
			super(detailMessage);
		}
		
	}
}
