/*
 * Response whose Evaluate list comes from the JSON key reviewList and is exposed both as a public
 * field and through a getter and setter.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.Evaluate;

import java.util.List;

public class EvaluateResult extends BaseResult {
    @SerializedName("reviewList")
    public List<Evaluate> reviewList;

    public List<Evaluate> getReviewList() {
        return reviewList;
    }

    public void setReviewList(List<Evaluate> reviewList) {
        this.reviewList = reviewList;
    }

}
