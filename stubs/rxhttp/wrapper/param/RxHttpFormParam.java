// Stand-in for RxHttp's form request (rxhttp.wrapper.param, not the real library): collects form fields
// and, on subscribe, POSTs them (application/x-www-form-urlencoded) through RxHttp's OkHttpClient on
// Schedulers.io(), parsing the body with Gson. A non-2xx status, an IO error, or an unparsable or empty
// body ends in onError.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RxHttpFormParam {

    private static final Gson GSON = new Gson();

    private final HttpUrl url;
    private final List<String[]> fields = new ArrayList<>();

    RxHttpFormParam(HttpUrl url) {
        this.url = url;
    }

    /** Adds a form field; a null value is left out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) {
            fields.add(new String[]{key, String.valueOf(value)});
        }
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] field : fields) {
                form.add(field[0], field[1]);
            }
            Request request = new Request.Builder().url(url).post(form.build()).build();
            Call call = RxHttp.client().newCall(request);
            emitter.setCancellable(call::cancel);
            RxHttp.log("POST " + url + " " + fieldsText());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                String text = body == null ? "" : body.string();
                RxHttp.log(response.code() + " " + url + " " + text);
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + url);
                }
                T value = GSON.fromJson(text, type);
                if (value == null) {
                    throw new IOException("Empty body from " + url);
                }
                emitter.onNext(value);
                emitter.onComplete();
            } catch (Exception e) {
                // tryOnError: after a dispose (e.g. the owner was destroyed) the error is dropped.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private String fieldsText() {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            sb.append(sb.length() == 0 ? "" : "&").append(field[0]).append('=').append(field[1]);
        }
        return sb.toString();
    }
}
