/*
 * Shows the user's favorite products page by page and lets the user remove them. onCreate and the
 * repeat button start loader 4, and onCreateLoader builds a FavoritesProductsLoader from the
 * current page and limit fields. onLoadFinished creates or extends the FavoritesAdapter, and
 * onScroll asks for the next page when the end of the list is reached. The shared flags isLoading
 * and isFirstLoading keep onScroll from starting a second page request while one is pending. They
 * also choose between the full-screen progress bar and the list footer. Deletion comes in through
 * the IFavoritesAdapter callback, is confirmed in a dialog, and is sent with loader 5, while the
 * local count and result intent change at once.
 */
package ru.taltalio.altair.v200.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.v200.interfaces.IFavoritesAdapter;
import ru.taltalio.altair.v200.retrofit.model.ProductFavorite;
import ru.taltalio.altair.v200.retrofit.responses.ProductsFavoriteResponse;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;
import ru.taltalio.altair.v200.ui.adapters.FavoritesAdapter;
import ru.taltalio.altair.v200.ui.loaders.DeleteFromFavoritesLoader;
import ru.taltalio.altair.v200.ui.loaders.FavoritesProductsLoader;

/**
 * Список избранных товаров в ObservableListView с постраничной подгрузкой.
 * При открытии подгружаются данные, отображается ProgressBar.
 * Если получены данные (успешные) -> скрыть ProgressBar, показать список
 * Если получены данные (неуспешные), скрыть ProgressBar, отобразить ошибку и кнопку "Повторить"
 */
public class FavoritesActivity extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<ResponseWrapper>, AbsListView.OnScrollListener, IFavoritesAdapter {
    private Toolbar toolbar;
    private ObservableListView list;
    private TextView status;
    private Button repeat;
    private ProgressBar progress;
    private ProductsFavoriteResponse response;
    private LinearLayout progressFooter;
    private ProgressBar progressBarFooter;
    private FavoritesAdapter adapter;
    /**
     * isLoading is set before every page request and cleared only on a successful reply.
     * isFirstLoading stays true until the first successful page and selects the full-screen
     * progress bar over the footer.
     */
    private boolean hasNext, isLoading, isFirstLoading;

    /**
     * page is passed to the loader and replaced by the server's page number on success. limit is
     * the page size. count is the total read from the first page and lowered by one on each
     * confirmed deletion.
     */
    private int page, limit = 10, count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        list = (ObservableListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progress);
        status = (TextView) findViewById(R.id.error_result_tv);
        repeat = (Button) findViewById(R.id.btn_repeat_request);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer progress view is created once here and afterwards only shown or hidden by
        // showProgressFooter.
        progressFooter = (LinearLayout) inflater.inflate(R.layout.progress_main_page_1, null);
        progressBarFooter = (ProgressBar) progressFooter.findViewById(R.id.progress);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Избранное");

        // The footer is added before setAdapter, which older ListView versions require. The false
        // flag makes the footer unselectable, so item clicks never reach it.
        list.addFooterView(progressFooter, null, false);
        list.setOnScrollListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to adapter items because the list has no header views.
                ProductFavorite product = (ProductFavorite) adapter.getItem(position);

                // ProductItemActivity receives the product id and title wrapped in a ProductInfo,
                // plus a fixed category id of 0.
                Intent intent = new Intent(FavoritesActivity.this, ProductItemActivity.class);
                ProductInfo productInfo = new ProductInfo();
                productInfo.setProduct_id(product.id);
                productInfo.setTitle(product.title);
                intent.putExtra("productInfo", productInfo);
                intent.putExtra("category_id", 0);
                startActivity(intent);
            }
        });

        repeat.setOnClickListener(this);

        // Only the full-screen progress bar is visible until the first page arrives.
        list.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        repeat.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        page = 0;
        hasNext = false;
        isLoading = true;
        isFirstLoading = true;

        // restartLoader discards any earlier loader with id 4 and calls onCreateLoader, which
        // reads page and limit at this moment. forceLoad starts the request at once.
        getSupportLoaderManager().restartLoader(4, Bundle.EMPTY, this).forceLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // On a retry after a failure, the full-screen bar is used if no page has loaded yet,
        // otherwise the list footer. page is left as the failure branch of onLoadFinished set it.
        status.setVisibility(View.GONE);
        repeat.setVisibility(View.GONE);
        if(isFirstLoading) {
            progress.setVisibility(View.VISIBLE);
        } else {
            showProgressFooter(true);
        }
        isLoading = true;

        getSupportLoaderManager().restartLoader(4, Bundle.EMPTY, this).forceLoad();
    }

    @Override
    public Loader<ResponseWrapper> onCreateLoader(int id, Bundle args) {
        // Id 4 loads one page of favorites from the current page and limit fields. Id 5 deletes
        // the product whose id arrives in args, and any other id gets no loader.
        if(id == 4) {
            return new FavoritesProductsLoader(getApplicationContext(), page, limit);
        } else if(id == 5) {
            return new DeleteFromFavoritesLoader(getApplicationContext(), args.getInt("id"));
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<ResponseWrapper> loader, ResponseWrapper data) {
        // Only loader 4 is handled here; the result of the deletion loader 5 is not read.
        if(loader.getId() == 4) {
            if(data.error == null) {
                response = (ProductsFavoriteResponse) data.response;

                if (response != null) {
                    if(response.result.products != null) {
                        // The first successful page creates the adapter and takes the total count.
                        // It publishes that count in the title and in the activity result under
                        // the FavoritesCount extra. Later pages are only appended to the adapter.
                        if(adapter == null) {
                            adapter = new FavoritesAdapter(FavoritesActivity.this, response.result.products);
                            list.setAdapter(adapter);
                            adapter.setIFavotiteAdapter(this);

                            count = response.result.count;

                            Intent intent = new Intent();
                            intent.putExtra("ru.taltalio.altair.FavoritesCount", count);
                            setResult(RESULT_OK, intent);

                            getSupportActionBar().setTitle("Избранное (" + count + ")");
                        } else {
                            adapter.add(response.result.products);
                        }

                        // The server's page number replaces the local one, so the next onScroll
                        // increments from it. For example, a reply with page 2 and has_next true
                        // makes the next scroll request page 3.
                        hasNext = response.result.has_next;
                        page = response.result.page;
                    } else {
                        // An empty or missing page shows a toast only while nothing is displayed
                        // yet; an empty later page passes silently.
                        if(adapter == null) {
                            Toast.makeText(FavoritesActivity.this, getString(R.string.no_products), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if(adapter == null) {
                        Toast.makeText(FavoritesActivity.this, getString(R.string.no_products), Toast.LENGTH_SHORT).show();
                    }
                }

                // Both flags are settled and the list is made visible in every success case, even
                // when no adapter was created.
                isLoading = false;
                if(isFirstLoading) {
                    isFirstLoading = false;
                    progress.setVisibility(View.GONE);
                }

                showProgressFooter(false);
                list.setVisibility(View.VISIBLE);
            } else {
                // A failed request steps page back by one, undoing the increment made before a
                // scroll-triggered request, and page never drops below 0. isLoading stays true
                // here, so onScroll starts nothing until the repeat button is pressed.
                if(page > 0) {
                    page--;
                }

                if(isFirstLoading) {
                    progress.setVisibility(View.GONE);
                }
                // The error text and repeat button appear even when earlier pages are on screen,
                // and the list keeps its items.
                status.setText(getRetrofitError(this, data.error));
                status.setVisibility(View.VISIBLE);
                repeat.setVisibility(View.VISIBLE);

                showProgressFooter(false);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ResponseWrapper> loader) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasNext) {
            // This fires once the last visible row reaches the end of the list, footer included.
            // For example, first row 5 plus 6 visible rows equals a total of 11. The flags block
            // it during the initial load and while a page request is pending.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && !isFirstLoading && !isLoading) {
                showProgressFooter(true);
                isLoading = true;
                // page is raised before restartLoader because onCreateLoader reads it when
                // building the loader.
                page ++;
                getSupportLoaderManager().restartLoader(4, Bundle.EMPTY, this).forceLoad();
            }
        }
    }

    private void showProgressFooter(boolean isShow) {
        if(isShow) {
            progressFooter.setVisibility(View.VISIBLE);
        } else {
            progressFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Возвращает текст ошибки
     *
     * @return - текст ошибки
     */
    private String getRetrofitError(Context context, RetrofitError error) {
        // Only a NETWORK kind maps to the no-connection text. Any other kind, such as HTTP, leaves
        // the string empty and falls through to the unknown-error text.
        String retrofitError = "";
        // рассматриваем вариант ошибки сети
        if(isNetworkError(error)) {
            retrofitError = "Отсутствует подключение.";
        }
        if(TextUtils.isEmpty(retrofitError)) {
            retrofitError = "Неизвестная ошибка.";
        }

        return retrofitError;
    }

    /**
     * Возвращает тело ответа с ошибкой в виде строки, для анализа, из-за чего возникает ошибка.
     * @param error - ошибка, её тело.
     * @return - возвращается тело ошибки в виде строки
     */
    private String getRetrofitErrorBody(Context context, RetrofitError error) {
        // Body lines are joined without separators. An IOException ends reading, and the text read
        // so far is returned.
        StringBuilder result_string = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
            String line;
            while ((line = in.readLine()) != null) {
                result_string.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result_string.toString();
    }

    /**
     * Была ошибка при подключении к серверу
     * RetrofitError.Kind.NETWORK
     * @param error - ошибка
     * @return - была/не ошибка
     */
    private boolean isNetworkError(RetrofitError error) {
        return error.getKind() == RetrofitError.Kind.NETWORK;
    }

    /**
     * Сервер вернул HTTP-ошибку
     * RetrofitError.Kind.HTTP
     * @param error - ошибка
     * @return - была/не ошибка
     */
    private boolean isApiError(RetrofitError error) {
        return error.getKind() == RetrofitError.Kind.HTTP;
    }

    @Override
    public void deleteFromFavorites(final int id) {
        // Nothing changes until the user presses the positive button in the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is removed from the adapter before loader 5 sends the deletion, and the
                // count drops without waiting for the server. For example, a count of 7 becomes 6
                // in both the title and the result extra.
                adapter.remove(id);

                Bundle bundle = new Bundle();
                bundle.putInt("id", id);

                // The product id reaches onCreateLoader in the bundle under the key id.
                getSupportLoaderManager().restartLoader(5, bundle, FavoritesActivity.this).forceLoad();

                // The title and the result intent both get the new count.
                count = count - 1;

                Intent intent = new Intent();
                intent.putExtra("ru.taltalio.altair.FavoritesCount", count);
                setResult(RESULT_OK, intent);

                getSupportActionBar().setTitle("Избранное (" + count + ")");

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage("Вы хотите убрать товар из избранного?");

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
