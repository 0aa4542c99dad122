/*
 * Holds one key/value pair of strings; SysInfoResponse carries a list of these as its result.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;

public class ItemSysInfo {

    @Expose public String key;
    @Expose public String value;
}
