package ru.taltalio.altair.net.gson;

/**
 * "result" of productdetails/?like=like. Only its presence is checked.
 */
public class LikeResult {
}
