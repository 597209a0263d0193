package com.calraria.yndj.net;

/**
 * Adds beforeResult and afterResult hooks, each given the same parsed result and tag as onResult.
 */
public interface RequestCallback2<Result> extends RequestCallback<Result> {
	
	/**
	 * @param result 解析结果
	 * @param tag request 的 tag 值
	 */
	void beforeResult(Result result, Object tag);
	
	/**
	 * @param result 解析结果
	 * @param tag request 的 tag 值
	 */
	void afterResult(Result result, Object tag);
}
