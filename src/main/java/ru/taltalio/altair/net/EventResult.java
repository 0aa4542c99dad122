package ru.taltalio.altair.net;

/**
 * "result" of getnews/. No member of it is read.
 */
public class EventResult {
}
