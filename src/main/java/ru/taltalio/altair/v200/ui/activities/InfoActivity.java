/*
 * Fetches system information through loader 3 and shows it as bold keys, each followed by its
 * value. onCreate and the repeat button both hide the content, show the progress bar and restart
 * the loader. onLoadFinished then shows either an error with the repeat button or the formatted
 * text. Two kinds of failure are told apart. A RetrofitError from the request is turned into a
 * short message by getRetrofitError. An error object inside the server's reply has its message
 * shown as is.
 */
package ru.taltalio.altair.v200.ui.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;

import ru.taltalio.altair.R;
import ru.taltalio.altair.v200.retrofit.responses.SysInfoResponse;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;
import ru.taltalio.altair.v200.ui.loaders.SysInfoLoader;

/**
 * При открытии подгружается системная информация, отображается ProgressBar.
 * Если получены данные (успешные) -> скрыть ProgressBar, показать информацию
 * Если получены данные (неуспешные), скрыть ProgressBar, отобразить ошибку и кнопку "Повторить"
 */
public class InfoActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ResponseWrapper>, View.OnClickListener {
    private Toolbar toolbar;
    private TextView status, info;
    private Button repeat;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        info = (TextView) findViewById(R.id.info);
        progress = (ProgressBar) findViewById(R.id.progress);
        status = (TextView) findViewById(R.id.error_result_tv);
        repeat = (Button) findViewById(R.id.btn_repeat_request);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Информация");

        repeat.setOnClickListener(this);

        info.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        repeat.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        // restartLoader replaces any earlier loader 3, and forceLoad starts the request at once.
        getSupportLoaderManager().restartLoader(3, Bundle.EMPTY, this).forceLoad();
    }

    @Override
    public Loader<ResponseWrapper> onCreateLoader(int id, Bundle args) {
        if(id == 3) {
            // Any id other than 3 gets no loader.
            return new SysInfoLoader(getApplicationContext());
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<ResponseWrapper> loader, ResponseWrapper data) {
        // A transport failure is checked first, and data.response is read only when there is no
        // RetrofitError.
        if(data.error != null){
            status.setText(getRetrofitError(getApplicationContext(), data.error));
            progress.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            repeat.setVisibility(View.VISIBLE);
        } else {
            SysInfoResponse response = (SysInfoResponse) data.response;

            // A reply that arrived can still carry a server-side error, whose message is displayed
            // unchanged.
            if(response.error != null) {
                status.setText(response.error.message);
                progress.setVisibility(View.GONE);
                info.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                repeat.setVisibility(View.VISIBLE);
            }else {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Each entry becomes its bold key, a newline, its value and a blank line. For
                // example, entries A=1 and B=2 give A, newline, 1, blank line, B, newline, 2,
                // blank line, with only A and B bold.
                for (int i = 0; i < response.result.size(); i++) {
                    // start is taken before the key is appended, so the span covers exactly the
                    // key. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from widening the
                    // bold range.
                    int start = builder.length();
                    builder.append(response.result.get(i).key);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("\n");

                    builder.append(response.result.get(i).value);
                    builder.append("\n\n");
                }

                info.setText(builder);
                progress.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
                repeat.setVisibility(View.GONE);
                info.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ResponseWrapper> loader) {

    }

    @Override
    public void onClick(View view) {
        // The repeat button gets the same visibility reset as onCreate before the loader restarts.
        if(view.getId() == R.id.btn_repeat_request) {
            info.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            repeat.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            getSupportLoaderManager().restartLoader(3, Bundle.EMPTY, this).forceLoad();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After the up arrow triggers onBackPressed, the call still goes on to super, whose result
        // is returned.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Возвращает текст ошибки
     *
     * @return - текст ошибки
     */
    private String getRetrofitError(Context context, RetrofitError error) {
        // NETWORK gives the no-connection text, and every other kind leaves the string empty, so
        // it becomes the unknown-error text.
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
        // Body lines are joined without separators. An IOException stops reading, and whatever was
        // collected is returned.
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
}
