package com.calraria.yndj.net;

import java.io.IOException;

/**
 * Callback for one request. The body is parsed in onResponseInBackground, then onResult or
 * onFailure receives the outcome. tag echoes the request's tag.
 */
public interface RequestCallback<Result> {
	
	/**
	 * 在后台解析返回内容。
	 * @param body 返回文本
	 * @param tag request 的 tag 值
	 * @return 解析结果
	 */
	Result onResponseInBackground(String body, Object tag) throws Exception;
	
	
	/**
	 * 当 request 完成之后触发
	 * @param result 解析结果
	 * @param tag request 的 tag 值
	 */
	void onResult(Result result, Object tag);
	
	/**
	 * 当 request 失败后触发
	 * @param e 异常
	 * @param tag request 的 tag 值
	 */
	void onFailure(IOException e, Object tag);
	
}
