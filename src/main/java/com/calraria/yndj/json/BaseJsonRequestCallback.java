/*
 * Parses each raw response body into a plain BaseResult and leaves onResult and onFailure to
 * subclasses.
 */
package com.calraria.yndj.json;

import com.calraria.yndj.net.RequestCallback;

public abstract class BaseJsonRequestCallback implements RequestCallback<BaseResult> {

    @Override
    public BaseResult onResponseInBackground(String resp, Object reqId) throws Exception {

        return Json.parse(resp, BaseResult.class);
    }
}
