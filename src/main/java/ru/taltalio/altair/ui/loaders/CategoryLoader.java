/*
 * Fetches the categories under a category id for the current city, an optional TC and a title, and
 * returns them as a flat list of Category objects. doRequest builds the request from the
 * constructor fields plus the city in Settings, and handleResponse unwraps the CategoriesResult.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.net.CategoriesResult;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.helpers.Settings;

public class CategoryLoader extends ErrorHandleAsyncTaskLoader<List<CategoriesResult<List<Category>>>> {

    int categoryId;
    String title = "";
    TC mTC;

    public CategoryLoader(Context context, int categoryId, TC tc, String magaz_title) {
        // The double cast through a raw Class lets ArrayList.class satisfy the generic parameter.
        // The base loader instantiates that class as the default result when a request fails.
        super(context, (Class<List<CategoriesResult<List<Category>>>>) (Class) ArrayList.class);
        this.categoryId = categoryId;
        this.mTC = tc;
        this.title = magaz_title;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {
        Response<CategoriesResult<List<Category>>> response;
        // -1 is sent when no TC was given.
        int tc = -1;
        if (mTC != null) tc = mTC.getTc_id();
        response = HttpHelper.getCategory(getContext(), categoryId, Settings.getInstance().getCity().getCityId(), tc, title);
        return response;
    }

    @Override
    protected List handleResponse(Response response) {
        List list = new ArrayList();
        Response<CategoriesResult<List<Category>>> resp = (Response<CategoriesResult<List<Category>>>)response;
        for(Category c: resp.getResult().getCategories()){
            list.add(c);
        }
        return list;
    }
}
