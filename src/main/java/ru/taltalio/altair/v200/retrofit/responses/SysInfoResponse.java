/*
 * Envelope whose result is a plain list of ItemSysInfo key/value pairs rather than a wrapper
 * object, beside error.
 */
package ru.taltalio.altair.v200.retrofit.responses;

import java.util.ArrayList;

import ru.taltalio.altair.v200.retrofit.model.ItemSysInfo;
import ru.taltalio.altair.v200.retrofit.model.ServerError;

public class SysInfoResponse extends DummyResponse {
    public ServerError error;
    public ArrayList<ItemSysInfo> result;
}
