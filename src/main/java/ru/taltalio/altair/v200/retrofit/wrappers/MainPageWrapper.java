/*
 * Carries a MainPage result and a ServerError object side by side in public fields.
 */
package ru.taltalio.altair.v200.retrofit.wrappers;

import ru.taltalio.altair.v200.retrofit.model.MainPage;
import ru.taltalio.altair.v200.retrofit.model.ServerError;

public class MainPageWrapper {
    public MainPage result;
    public ServerError error;
}
