/*
 * Base class for the network loaders. loadInBackground checks connectivity, calls the subclass's
 * doRequest, passes a successful Response to handleResponse, and packs the outcome into a
 * ResultData that holds an ErrorResult and a result object. Subclasses supply only the request and
 * the unwrapping. buildOne instantiates the class given to the constructor as a default result,
 * which is what remains when the request fails.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ErrorResult;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.utils.NetworkUtils;

public abstract class ErrorHandleAsyncTaskLoader<T> extends AsyncTaskLoader<ResultData> {

    private Class<T> clazz;

    public ErrorHandleAsyncTaskLoader(final Context context, Class<T> clazz) {
        super(context);
        this.clazz = clazz;
    }

    @Override
    public ResultData loadInBackground() {
        ResultData resultData = new ResultData();
        ErrorResult errorResult = null;
        Object object = null;
        // Without a connection no request is made: the error gets code 2 and the result stays
        // null.
        if (!NetworkUtils.isInternetConnection(getContext())) {
            errorResult = new ErrorResult();
            errorResult.setCode(2);
            errorResult.setMsg(getContext().getString(R.string.error_connect_internet));
            resultData.setErrorResult(errorResult);
        } else {
            try {
                // The default is built before the request, so a server error or a caught exception
                // still returns a new instance, for example an empty ArrayList for subclasses that
                // pass ArrayList.class.
                object = buildOne();
                Response response = doRequest();
                // A Response counts as a success only when its error is null. A server-side error
                // keeps the server's code and message, and a null Response gets code -1.
                if (response != null && response.getError() == null) {
                    object = (T) handleResponse(response);
                } else {
                    if (response != null && response.getError() != null) {
                        errorResult = new ErrorResult();
                        errorResult.setCode(response.getError().getCode());
                        errorResult.setMsg(response.getError().getMsg());
                    } else {
                        errorResult = new ErrorResult();
                        errorResult.setCode(-1);
                        errorResult.setMsg(getContext().getString(R.string.general_error));
                    }
                    resultData.setResult(errorResult);
                }
            } catch (InterruptedException e) {
                // Each checked exception maps to its own code: interrupted 3, execution 4,
                // instantiation 5, illegal access 6, unsupported encoding 7. Instantiation and
                // illegal access leave the result null because buildOne failed.
                e.printStackTrace();
                errorResult = new ErrorResult();
                errorResult.setCode(3);
                errorResult.setMsg(getContext().getString(R.string.general_error));
                resultData.setErrorResult(errorResult);
                resultData.setResult(object);
            } catch (ExecutionException e) {
                e.printStackTrace();
                errorResult = new ErrorResult();
                errorResult.setCode(4);
                errorResult.setMsg(getContext().getString(R.string.general_error));
                resultData.setErrorResult(errorResult);
                resultData.setResult(object);
            } catch (InstantiationException e) {
                e.printStackTrace();
                errorResult = new ErrorResult();
                errorResult.setCode(5);
                errorResult.setMsg(getContext().getString(R.string.general_error));
                resultData.setErrorResult(errorResult);
                resultData.setResult(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                errorResult = new ErrorResult();
                errorResult.setCode(6);
                errorResult.setMsg(getContext().getString(R.string.general_error));
                resultData.setErrorResult(errorResult);
                resultData.setResult(object);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                errorResult = new ErrorResult();
                errorResult.setCode(7);
                errorResult.setMsg(getContext().getString(R.string.general_error));
                resultData.setErrorResult(errorResult);
                resultData.setResult(object);
            } finally {
                // Runs on every path and writes the local error and object last, so these two
                // values decide what the caller receives. On success the error is null.
                resultData.setErrorResult(errorResult);
                resultData.setResult(object);
            }
        }
        return resultData;
    }

    public T buildOne() throws InstantiationException, IllegalAccessException {
        return clazz.newInstance();
    }

    protected abstract Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException;

    protected abstract T handleResponse(Response response);
}
