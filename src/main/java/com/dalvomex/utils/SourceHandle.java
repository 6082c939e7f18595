package com.dalvomex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * One HTTP transfer to or from a URL (okhttp3), set up by chained calls, that reports its progress
 * in percent and stops when the progress callback says so.
 */
public class SourceHandle {

    /** Told the percent done; returning false stops the transfer. */
    public interface ProgressCallback {
        boolean onProgress(int percent);
    }

    private static final int BUFFER_SIZE = 8192;
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Thrown out of the request body when the callback stops an upload. */
    private static class Stopped extends IOException {
    }

    private final String url;
    private String method = "GET";
    private Map<String, String> headers;
    private String contentType;
    private int connectTimeout;
    private int readTimeout;
    private Call call;

    SourceHandle(String url) {
        this.url = url;
    }

    public SourceHandle method(String method) {
        this.method = method;
        return this;
    }

    public SourceHandle headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /** Replaces the Content-Type among the headers; null keeps the headers' own. */
    public SourceHandle contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public SourceHandle connectTimeout(int ms) {
        this.connectTimeout = ms;
        return this;
    }

    public SourceHandle readTimeout(int ms) {
        this.readTimeout = ms;
        return this;
    }

    private Response execute(RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        }
        OkHttpClient client = HTTP.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        call = client.newCall(request.build());
        return call.execute();
    }

    /**
     * Sends the stream as the request body and returns the reply's bytes (an error reply's too),
     * or null when the callback stopped the upload.
     */
    public byte[] upload(final InputStream in, final ProgressCallback callback) throws IOException {
        final int total = in.available();
        String type = contentType != null ? contentType
                : headers != null ? headers.get("Content-Type") : null;
        final MediaType mediaType = type == null ? null : MediaType.parse(type);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public boolean isOneShot() {
                return true;
            }

            @Override
            public void writeTo(final BufferedSink sink) throws IOException {
                OutputStream out = new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        sink.writeByte(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        sink.write(b, off, len);
                        sink.flush();
                    }
                };
                if (!copy(in, total, out, callback)) {
                    // Closes the half-sent connection, so that the pool does not hand it on.
                    call.cancel();
                    throw new Stopped();
                }
            }
        };
        try (Response response = execute(body)) {
            return response.body().bytes();
        } catch (Stopped e) {
            return null;
        } finally {
            in.close();
        }
    }

    /**
     * Downloads the URL's bytes into every stream and closes them; an error status throws.
     */
    public void transferTo(final List<OutputStream> outs, ProgressCallback callback)
            throws IOException {
        try (Response response = execute(null)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            OutputStream all = new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    for (OutputStream out : outs) {
                        out.write(b, off, len);
                    }
                }
            };
            ResponseBody body = response.body();
            copy(body.byteStream(), (int) body.contentLength(), all, callback);
        } finally {
            for (OutputStream out : outs) {
                out.close();
            }
        }
    }

    /**
     * Copies in to out, telling callback each new percent of total (when total is known); false
     * when the callback stopped it.
     */
    private static boolean copy(InputStream in, int total, OutputStream out,
                                ProgressCallback callback) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int reported = -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            int percent = total > 0 ? (int) (done * 100 / total) : -1;
            if (callback != null && percent > reported) {
                reported = percent;
                if (!callback.onProgress(percent)) {
                    return false;
                }
            }
        }
        return true;
    }
}
