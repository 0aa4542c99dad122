/*
 * Declares no fields; SysInfoResponse carries a list of ItemSysInfo rather than this type.
 */
package ru.taltalio.altair.v200.retrofit.model;

public class SysInfo {
}
