/*
 * Fetches the TC entries for the city held in the app settings and passes that list to TC.update.
 * It then hands the list back through a Response whose result is rebuilt around it. handleResponse
 * unwraps the list into the static mList, which every TCLoader instance shares.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.net.TCResult;

public class TCLoader extends ErrorHandleAsyncTaskLoader{

    /**
     * Static, so each handleResponse call overwrites the list that all instances see.
     */
    public static List<TC> mList;
    public int mLoaderId;

    public TCLoader(Context context, int loader) {
        super(context, ArrayList.class);
        mLoaderId=loader;
    }

    @Override
    protected List handleResponse(Response response) {
        mList = new ArrayList<>();
        mList = ((Response<TCResult<List<TC>>>)response).getResult().getTc();

       Log.d("onLoadFinished", "onLoadFinished loader f "+CacheData.getInstance().get(mLoaderId).size()+ " mLoaderId "+ mLoaderId
               +" list.size="+ mList.size());

        return mList;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {

        Response<TCResult<List<TC>>> res = HttpHelper.getTCByCity(getContext(), MainApplication.getSettings().getCity().getCityId());
        TC.update(res.getResult().getTc());

        // The server's TCResult is replaced by a new one on which only the tc list is set.
        TCResult<List<TC>> tcResult = new TCResult<>();
        tcResult.setTc(res.getResult().getTc());
        res.setResult(tcResult);

        return res;
    }
}
