/*
 * Holds the error object that each response class carries beside its result, mapping the JSON key
 * msg to message.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerError {
    @Expose @SerializedName("code") public int code;
    @Expose @SerializedName("msg") public String message;
}
