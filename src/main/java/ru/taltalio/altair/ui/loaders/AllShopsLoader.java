/*
 * Loads shops for the city chosen in Settings and the rubric given to the constructor, sends the
 * current user's id when there is one, and returns the server's JSONObject.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.helpers.Settings;

public class AllShopsLoader extends ErrorHandleAsyncTaskLoader {
    private int rubricId;

    public AllShopsLoader(Context context, int id) {
        super(context, ArrayList.class);
        rubricId = id;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {
        // -1 is sent when TaltalioUser.loadCurrentUser returns null. The city id is read from
        // Settings when the request runs, so a city change made before the load starts is picked
        // up.
        int id = -1;
        TaltalioUser taltalioUser = TaltalioUser.loadCurrentUser();
        if (taltalioUser != null) {
            id = taltalioUser.getTaltalioId();
        }
        return HttpHelper.getAllShops(getContext(), Settings.getInstance().getCity().getCityId(), id, rubricId);
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        Response<JSONObject> resp = response;
        return resp.getResult();
    }
}
