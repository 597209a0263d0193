/*
 * Response carrying three separate lists of bookable dates, read from the JSON keys
 * serviceDateListA, serviceDateListB and serviceDateListC, plus the BaseResult status fields. The
 * lists are public and can also be reached through plain getters and setters. A key absent from
 * the JSON leaves its list null rather than empty.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.BookingDate;

import java.util.List;

public class BookingDateResult extends BaseResult {

    /**
     * 可预约时间集合A
     */
    @SerializedName("serviceDateListA")
    public List<BookingDate> serviceDateListA;

    /**
     * 可预约时间集合B
     */
    @SerializedName("serviceDateListB")
    public List<BookingDate> serviceDateListB;

    /**
     * 可预约时间集合C
     */
    @SerializedName("serviceDateListC")
    public List<BookingDate> serviceDateListC;

    public List<BookingDate> getServiceDateListA() {
        return serviceDateListA;
    }

    public void setServiceDateListA(List<BookingDate> serviceDateListA) {
        this.serviceDateListA = serviceDateListA;
    }

    public List<BookingDate> getServiceDateListB() {
        return serviceDateListB;
    }

    public void setServiceDateListB(List<BookingDate> serviceDateListB) {
        this.serviceDateListB = serviceDateListB;
    }

    public List<BookingDate> getServiceDateListC() {
        return serviceDateListC;
    }

    public void setServiceDateListC(List<BookingDate> serviceDateListC) {
        this.serviceDateListC = serviceDateListC;
    }
}
