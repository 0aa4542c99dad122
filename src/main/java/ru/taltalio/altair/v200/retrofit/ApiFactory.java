package ru.taltalio.altair.v200.retrofit;

import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import ru.taltalio.altair.net.HttpHelper;

/**
 * Builds the Retrofit clients of the backend (HttpHelper.BASE_URL, answers parsed with Gson).
 */
public class ApiFactory {

    public static <T> T createApi(Class<T> service) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(HttpHelper.BASE_URL)
                .setConverter(new GsonConverter(new Gson()))
                .build();
        return restAdapter.create(service);
    }
}
