package mobi.evraren.garsavex.network;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Splits the outcome of a call into three routes: a 2xx response goes to onSuccess, any other
 * response to onFail (with an HttpException that carries its code and message), an I/O failure to
 * onNetworkFail, and any other failure to onFail.
 */
public abstract class RequestCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onFail(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t instanceof IOException) {
            onNetworkFail(call, t);
        } else {
            onFail(call, t);
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFail(Call<T> call, Throwable t);

    public abstract void onNetworkFail(Call<T> call, Throwable t);
}
