/*
 * Declares the backend's GET endpoints, each taking the access key as the "key" query parameter
 * and returning a response object that Gson fills from the answer. ApiFactory.createApi turns the
 * interface into a working client.
 */
package ru.taltalio.altair.v200.retrofit;

import retrofit.http.GET;
import retrofit.http.Query;
import ru.taltalio.altair.v200.retrofit.responses.LastProductsResponse;
import ru.taltalio.altair.v200.retrofit.responses.MainPageResponse;
import ru.taltalio.altair.v200.retrofit.responses.ProductsFavoriteResponse;
import ru.taltalio.altair.v200.retrofit.responses.RubricsResponse;
import ru.taltalio.altair.v200.retrofit.responses.SysInfoResponse;

/**
 * The backend calls of the version 2 screens. All are synchronous; a failed call throws
 * RetrofitError.
 */
public interface ApiService {

    @GET("/main_page/")
    MainPageResponse mainPage(@Query("key") String key, @Query("city") int city);

    /**
     * type and typeId go out as strings; page selects which page of recent products comes back.
     */
    @GET("/last_products/")
    LastProductsResponse lastProducts(@Query("key") String key, @Query("city") int city,
                                      @Query("type") String type, @Query("typeId") String typeId,
                                      @Query("page") int page);

    @GET("/shops_categories/")
    RubricsResponse shopsCategories(@Query("key") String key, @Query("city") int city);

    /**
     * page and limit split the user's favourites into pages.
     */
    @GET("/favorite/")
    ProductsFavoriteResponse favorite(@Query("key") String key, @Query("userId") int userId,
                                      @Query("page") int page, @Query("limit") int limit);

    /**
     * Removal is a GET as well, and its answer has the same type as the favourites list.
     */
    @GET("/delete_from_favorites/")
    ProductsFavoriteResponse deleteFromFavorites(@Query("key") String key, @Query("productId") int id,
                                                 @Query("type") String type, @Query("userId") int userId);

    @GET("/sysinfo/")
    SysInfoResponse sysinfo(@Query("key") String key);
}
