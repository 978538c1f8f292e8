/*
 * Immutable record of an HTTP call's URL, method and body text, passed between components as a
 * Parcelable. When enqueue builds one, the body field holds the response content, not the request
 * body. The parcel constructor and writeToParcel must keep the same field order.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Request;

@SuppressWarnings("WeakerAccess")
public class ApiRequest implements Parcelable {
    public final String url;
    public final String method;
    public final String body;

    public ApiRequest(String url, String method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    /**
     * The URL is parsed again with java.net.URL, and a MalformedURLException is rethrown as an
     * unchecked RuntimeException rather than giving a null result.
     */
    public static ApiRequest fromRequest(Request request, String body) {
        HttpUrl httpUrl = request.url();
        URL url;
        try {
            url = new URL(httpUrl.toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        return new ApiRequest(url.toString(), request.method(), body);
    }

    /**
     * Reads url, method and body in the order writeToParcel writes them; changing the order on
     * only one side swaps the fields.
     */
    public ApiRequest(Parcel in) {
        url = in.readString();
        method = in.readString();
        body = in.readString();
    }

    public static final Creator<ApiRequest> CREATOR = new Creator<ApiRequest>() {
        @Override
        public ApiRequest createFromParcel(Parcel in) {
            return new ApiRequest(in);
        }

        @Override
        public ApiRequest[] newArray(int size) {
            return new ApiRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ApiRequest{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", body='" + body + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(method);
        dest.writeString(body);
    }
}
