/*
 * Empty abstract base that several response classes extend; it declares no fields or methods.
 */
package ru.taltalio.altair.v200.retrofit.responses;

public abstract class DummyResponse {
}
