/*
 * Sends HTTP requests through one OkHttp client with a 10 MB disk cache, covering GET and POST,
 * file uploads and raw-stream downloads, either blocking or by callback, under four cache
 * policies. init must run before getInstance, and the constructor stores the client in a static
 * field that every request uses. Each call goes through initRequest, which builds a query string
 * for GET or a multipart body for POST. A policy method then forces the cache, forces the network,
 * or falls back from one to the other. checkResponse reads the body, unzipping gzip itself, into a
 * WNGResponse with the text, headers, status and whether the network or the cache answered.
 */
package com.selbevia.qzc.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class HttpManager {
    private static final String Tag = "HttpManager";
    private static final String WARNING_RE_INIT_CONFIG = "Try to initialize OKHttpUtil which had already been initialized before";
    private static final String OKHTTP_CACHE_FILE = "okcachefile"; //缓存目录文件夹
    private static final String CHARSET_NAME = "UTF-8";
    //超时时间
    private static final long CACHE_SIZE = 1024 * 1024 * 10; //10M
    private static final long CONNECT_TIMEOUT = 10; //10s
    private static final long READ_TIMEOUT = 30; //30s
    private static final long WRITE_TIMEOUT = 30; //30s
    /**
     * In seconds: 60 * 60 * 24 * 365 = 31,536,000, a 365-day year. init passes it to the
     * constructor, which keeps it in cacheTime.
     */
    private static final long CACHE_TIME = 60 * 60 * 24 * 365; //缓存过期时间 缓存一年
    /**
     * Static, so every init call replaces the client for all instances, and each request method
     * reads it from here rather than from the instance.
     */
    private static OkHttpClient client;//okhttp请求的client

    public static boolean DEBUG;
    /**
     * checkResponse stores one of these values in WNGResponse.reponseType. A value of 0 there
     * means neither a network nor a cache response was recorded, and stream results from
     * asynRequestForInputStream also keep 0.
     */
    public static int RESPONSE_TYPE_CACHE = 1;
    public static int RESPONSE_TYPE_NETWORK = 2;

    /**
     * Result handed to callers. checkResponse uses the text constructor, which fills response and
     * reponseType. Only asynRequestForInputStream uses the stream constructor, which passes a null
     * response and leaves reponseType at 0.
     */
    public static class WNGResponse {

        private String response;
        private Map<String, List<String>> headers;
        private int code;
        private int reponseType;
        /**
         * Open body stream of the OkHttp response. Reading it pulls data off the connection, and
         * closing it is left to whoever receives the WNGResponse.
         */
        private InputStream inputStream;

        private WNGResponse(String response, Map<String, List<String>> headers, int code, int reponseType) {
            this.response = response;
            this.headers = headers;
            this.code = code;
            this.reponseType = reponseType;
        }

        private WNGResponse(String response, Map<String, List<String>> headers, int code, InputStream inputStream) {
            this.response = response;
            this.headers = headers;
            this.code = code;
            this.inputStream = inputStream;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
        }


        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public int getReponseType() {
            return reponseType;
        }

        public void setReponseType(int reponseType) {
            this.reponseType = reponseType;
        }
    }

    /**
     * For enqueued calls these run on OkHttp's worker threads, not the Android main thread. The
     * empty-url checks call onReceiveFailure directly on the caller's thread.
     */
    public interface RequestCallBack {
        void onReceiveResponse(WNGResponse response);

        void onReceiveFailure(Exception e);
    }

    public enum RequestMode {
        GET, POST
    }

    /**
     * CACHE_FIRST reads the cache when hasCache finds the URL and uses the network otherwise.
     * NETWORK_FIRST asks the network and turns to the cache on an IOException. FORCE_CACHE sends
     * only-if-cached, so a miss yields a 504 response. FORCE_NETWORK skips reading the cache.
     */
    public enum RequestType {
        CACHE_FIRST, //1.缓存优先
        NETWORK_FIRST, //2.网络优先
        FORCE_CACHE, //3.只在缓存中拿
        FORCE_NETWORK //4.只在网络中拿
    }

    public enum RequestMediaType {
        JSON, FILE, IMAGE_JPG, MEDIA_TYPE_MARKDOWN
    }

    /**
     * getMediaType returns one of these, turning a RequestMediaType into the Content-Type of an
     * uploaded file part.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("multipart/form-data; charset=utf-8");
    private static final MediaType IMAGE_JPG = MediaType.parse("image/pjpeg");
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    private File cacheDir; //缓存文件夹
    private Cache cache; //缓存

    private long cacheTime;

    private static HttpManager httpManager;
    /**
     * Static, so the Context given to init is kept for the life of the process. The message in
     * getInstance expects init to be called from Application.
     */
    private static Context context;

    /**
     * Builds the cache directory, the Cache and a fresh HttpManager each time it is called, so a
     * second call replaces both the singleton and the shared client.
     */
    public static void init(Context ctx) {
        context = ctx;
        File cacheFile = createCacheDir(context);
        Cache cache = new Cache(cacheFile, CACHE_SIZE);
        httpManager = new HttpManager(cacheFile, cache, CONNECT_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT, CACHE_TIME);
    }

    /**
     * Throws instead of building the instance lazily, because building needs the Context that only
     * init receives.
     */
    public static HttpManager getInstance() {
        if (httpManager == null) {
            throw new RuntimeException("please call HttpManager.init(this) in Application");
        }
        return httpManager;
    }

    /**
     * Resolves to the app's cache directory plus okcachefile. mkdir creates only this last level,
     * which is enough because Android supplies the parent directory.
     */
    public static File createCacheDir(Context context) {
        String filePath = context.getCacheDir().getAbsolutePath() + File.separator + OKHTTP_CACHE_FILE;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * The timeouts are in seconds, matching the constants that init passes.
     */
    private HttpManager(File cacheDir, Cache cache, long connectTimeout, long readTimeout, long writeTimeout, long cacheTime) {
        this.cacheDir = cacheDir;
        this.cache = cache;
        this.cacheTime = cacheTime;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        //设置返回false禁止自动重连
        builder.retryOnConnectionFailure(true);
        // A null cache leaves the client without one. hasCache then returns false, and FORCE_CACHE
        // requests get 504 responses.
        if (cache != null) {
            builder.cache(cache);//设置缓存
        }
        client = builder.build();
    }

    /**
     * Shorthand for a GET with CACHE_FIRST and no headers or parameters. The two overloads below
     * add only the policy, and then the mode.
     */
    public void asynRequest(String url, RequestCallBack callBack,String tag) {
        asynRequest(url, RequestType.CACHE_FIRST, RequestMode.GET, null, null, callBack,tag);
    }

    public void asynRequest(String url, RequestType requestType, RequestCallBack callBack,String tag) {
        asynRequest(url, requestType, RequestMode.GET, null, null, callBack,tag);
    }

    public void asynRequest(String url, RequestType requestType, RequestMode requestMode, RequestCallBack callBack,String tag) {
        asynRequest(url, requestType, requestMode, null, null, callBack,tag);
    }

    /**
     * Full async entry point. An empty or blank url fails at once through callback. Otherwise the
     * request is built, and the built URL replaces url so that the cache lookups compare against
     * the same string OkHttp stored.
     */
    public void asynRequest(String url, RequestType requestType, RequestMode requestMode, Map<String, String> headersMap, Map<String, String> bodyMap, final RequestCallBack callback, Object tag) {
        if ((url == null) || (url.trim().equals(""))) {
            if (callback != null) {
                callback.onReceiveFailure(new NullPointerException("url is empty!"));
            }
            return;
        }

        Request.Builder builder = initRequest(requestMode, url, tag, headersMap, bodyMap);
        if (builder != null && builder.build() != null && builder.build().url() != null) {
            url = builder.build().url().toString();
        }
        // Adapts OkHttp's Callback to RequestCallBack. checkResponse turns a body into text, and a
        // missing response or body becomes a NullPointerException passed to onReceiveFailure.
        Callback rawCallBack = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                      callback.onReceiveFailure(e);
                }
            }

            WNGResponse cacheResponse;

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    // An IOException while reading the body is reported through onReceiveFailure.
                    WNGResponse okHttpResponse;
                    try {
                        okHttpResponse = checkResponse(response);
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onReceiveFailure(e);
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onReceiveResponse(okHttpResponse);
                    }
                } else {
                    if (callback != null) {
                        callback.onReceiveFailure(new NullPointerException("Response is null"));
                    }
                }
             }
        };

        try {
            // A null requestType throws NullPointerException here, because switching on a null
            // enum does.
            switch (requestType) {
                case CACHE_FIRST:
                    asynRequestCacheFirst(url, rawCallBack, builder);
                    break;
                case NETWORK_FIRST:
                    asynRequestNetWork(url, rawCallBack, builder);
                    break;
                case FORCE_CACHE:
                    asynRequestForceCache(url, rawCallBack, builder);
                    break;
                case FORCE_NETWORK:
                    asynRequestForceNetWork(url, rawCallBack, builder);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * GET puts bodyMap into the query string, and POST sends it as multipart parts. Headers and
     * tag are applied in both cases, and a null mode throws at type.equals.
     */
    private Request.Builder initRequest(RequestMode type ,String url, Object tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
        final Request.Builder builder = new Request.Builder();
        if (type.equals(RequestMode.GET)) {
            builder.url(attachHttpGetParams(url, bodyMap));
            addHeaders(builder, headersMap, tag);
        } else if (type.equals(RequestMode.POST)) {
            // No setType call is made, so OkHttp's default multipart/mixed type is used, unlike
            // the multipart/form-data body built in asynRequestWithFile.
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            if (bodyMap != null && !bodyMap.isEmpty()) {
                for (Map.Entry<String, String> itr : bodyMap.entrySet()) {
                    if (itr != null) {
                        // Entries with null values are skipped rather than sent as empty parts.
                        if (itr.getValue() != null) {
                            bodyBuilder.addFormDataPart(itr.getKey(), itr.getValue());
                        }
                    }
                }
            } else {
                // A multipart body needs at least one part, so a null or empty map gets one empty part.
                bodyBuilder.addFormDataPart("", "");
            }
            RequestBody body = bodyBuilder.build();
            // For POST the url is used unchanged, and bodyMap never reaches the query string.
            builder.url(url);
            addHeaders(builder, headersMap, tag);
            builder.post(body);
        }
        return builder;
    }

    /**
     * When hasCache finds the URL, a forced-cache call runs first. A cache miss comes back as a
     * 504 response through onResponse and is passed on unchanged. Only an IOException from the
     * cache call leads to the fallback below.
     */
    private void asynRequestCacheFirst(final String url, Callback callback, final Request.Builder builder) throws IOException {
        if (hasCache(url)) {
            asynRequestForceCache(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        try {
                            // Runs synRequestNetWork on OkHttp's callback thread with the same
                            // builder, which still carries the FORCE_CACHE control set in
                            // asynRequestForceCache. If it throws, the error is only printed and
                            // the caller's callback is not called.
                            callback.onResponse(call, synRequestNetWork(url, builder));
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        try {
                            callback.onResponse(call, response);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }, builder);
        } else {
            asynRequestNetWork(url, callback, builder);
        }
    }

    /**
     * Sends only-if-cached, so OkHttp answers from the cache or with a 504 response and never
     * contacts the server.
     */
    private void asynRequestForceCache(String url, final Callback callback, Request.Builder builder) throws IOException {
        if (builder == null) {
            builder = new Request.Builder();
            builder.url(url);
        }
        // The control is set on the caller's builder itself, not on a copy, so any later build
        // from that builder keeps FORCE_CACHE.
        builder.cacheControl(CacheControl.FORCE_CACHE);
        Request cacheRequest = builder.build();
        client.newCall(cacheRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * A plain call with no forced control, so OkHttp applies normal HTTP caching rules. Any
     * response, including an error status, goes straight to callback, and only an IOException
     * triggers the cache fallback below.
     */
    private void asynRequestNetWork(final String url, final Callback callback, Request.Builder builder) throws IOException {
        if (builder == null) {
            builder = new Request.Builder();
            builder.url(url);
        }
        Request netWorkRequest = builder.build();
        final Request.Builder finalBuilder = builder;
        client.newCall(netWorkRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // Blocking cache read on the callback thread. Example: offline with nothing
                    // cached gives a 504, isSuccessful is false, and the original network error e
                    // is reported. A cached 200 is delivered as if the network had answered.
                    Response response = synForceCache(url, finalBuilder);
                    if(response.isSuccessful()){
                        callback.onResponse(call, response);
                    }else{
                        callback.onFailure(call, e);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // If the cache read itself throws, that error is printed and the original
                    // network error is reported instead.
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * Sets FORCE_NETWORK on the caller's builder, so the server is always asked, though OkHttp may
     * still store the response in the cache.
     */
    private void asynRequestForceNetWork(String url, final Callback callback, Request.Builder builder) throws IOException {
        if (builder == null) {
            builder = new Request.Builder();
            builder.url(url);
        }
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Request netWorkRequest = builder.build();
        client.newCall(netWorkRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * Always forces the network and hands back the open body stream, headers and status without
     * reading the body, so the download is not held in memory. Reading and closing the stream is
     * up to the receiver.
     */
    public void asynRequestForInputStream(String url, HttpManager.RequestMode requestMode, Map<String, String> headersMap, Map<String, String> bodyMap, final RequestCallBack callback, Object tag) {
        if ((url == null) || (url.trim().equals(""))) {
            if (callback != null) {
                callback.onReceiveFailure(new NullPointerException("url is empty!"));
            }
            return;
        }

        Request.Builder builder = initRequest(requestMode, url, tag, headersMap, bodyMap);
        if (builder != null && builder.build() != null && builder.build().url() != null) {
            url = builder.build().url().toString();
        }
        final String finalUrl = url;
        try {
            asynRequestForceNetWork(finalUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                            callback.onReceiveFailure(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        // A response delivered by a call always has a non-null body in OkHttp, so
                        // byteStream() is taken directly.
                        callback.onReceiveResponse(new WNGResponse(null, response.headers().toMultimap(), response.code(), response.body().byteStream()));
                    }
                }
            }, builder);
        } catch (IOException e) {
            // The error is reported through callback as well as printed.
            e.printStackTrace();
            if (callback != null) {
                callback.onReceiveFailure(e);
            }
        }
    }

    /**
     * 图片上传，没有进度回调
     */
    public void asyncRequestWithFile(String url, String name, String filename, RequestCallBack callback, RequestMediaType requestMediaType, File file, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
        // RequestBody.create reads the file only when the request is sent. A null requestMediaType
        // throws in getMediaType's switch.
        RequestBody requestBody = RequestBody.create(getMediaType(requestMediaType), file);
        asynRequestWithFile(url, name, filename, callback, requestBody, tag, headersMap, bodyMap);
    }

    /**
     * An empty url fails at once. initRequest builds a POST with its own multipart body, but
     * builder.post below replaces it, so bodyMap is sent only as the form parts added here.
     */
    private void asynRequestWithFile(String url, String name, String filename, final RequestCallBack callback, RequestBody formBody, Object tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
        if ((url == null) || (url.trim().equals(""))) {
            if (callback != null) {
                callback.onReceiveFailure(new NullPointerException("url is empty!"));
            }
            return;
        }
        Request.Builder builder = initRequest(HttpManager.RequestMode.POST, url, tag, headersMap, bodyMap);
        // Example: name avatar and filename a.jpg give the header form-data; name="avatar";
        // filename="a.jpg", with formBody as the part's content.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"" + filename + "\""),
                        formBody);
        if (bodyMap != null) {
            for (Map.Entry<String, String> itr : bodyMap.entrySet()) {
                if (itr != null && itr.getValue() != null) {
                    multipartBuilder.addFormDataPart(itr.getKey(), itr.getValue());
                }
            }
        }
        RequestBody requestBody = multipartBuilder.build();
        builder.post(requestBody);
        try {
            // Because builder is non-null, the request goes to the URL that initRequest set, and
            // url would matter only if builder were null.
            asynRequestForceNetWork(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onReceiveFailure(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        // An IOException from checkResponse leaves onResponse, and OkHttp does not
                        // call onFailure once onResponse has started, so callback then gets
                        // neither method.
                        callback.onReceiveResponse(checkResponse(response));
                    }
                }
            }, builder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking form of asynRequest. On Android it must not run on the main thread, which rejects
     * network access there. It returns null for an empty or blank url and propagates IOExceptions
     * to the caller.
     */
    public WNGResponse synRequest(String url, RequestType requestType, RequestMode requestMode, Map<String, String> headersMap, Map<String, String> bodyMap, Object tag) throws IOException {
        if ((url == null) || (url.trim().equals(""))) {
            return null;
        }
        cancelRequest(tag);
        Request.Builder builder = initRequest(requestMode, url, tag, headersMap, bodyMap);
        if (builder != null && builder.build() != null && builder.build().url() != null) {
            url = builder.build().url().toString();
        }
        Response response = null;
        WNGResponse WNGResponse = null;
        // Each branch gets a Response from its policy method and converts it with checkResponse,
        // which reads the whole body into a String. A null requestType throws
        // NullPointerException.
        switch (requestType) {
            case CACHE_FIRST:
                response = synRequestCacheFirst(url, builder);
                if (response != null && response.body() != null) {
                    WNGResponse = checkResponse(response);
                }
                break;
            case NETWORK_FIRST:
                response = synRequestNetWorkFirst(url, builder);
                if (response != null && response.body() != null) {
                    WNGResponse = checkResponse(response);
                }
                break;
            case FORCE_CACHE:
                response = synForceCache(url, builder);
                if (response != null && response.body() != null) {
                    WNGResponse = checkResponse(response);
                }
                break;
            case FORCE_NETWORK:
                response = synRequestForceNetWork(url, builder);
                if (response != null && response.body() != null) {
                    WNGResponse = checkResponse(response);
                }
                break;
        }
        return WNGResponse;
    }

    /**
     * A cached copy is used when there is one; otherwise, or when the cache cannot answer, the
     * network is asked.
     */
    private Response synRequestCacheFirst(String url, Request.Builder builder) throws IOException {
        if (hasCache(url)) {
            Response response = synForceCache(url, builder);
            if (response.isSuccessful()) {
                return response;
            }
            // The unused cached response is closed before the network call so it releases its
            // resources. A miss arrives here as a 504 response, not as an exception.
            response.close();
        }
        return synRequestForceNetWork(url, builder);
    }

    /**
     * Network first, then cache. Unlike the async version, the fallback runs on an unsuccessful
     * status such as 500, while an IOException propagates to the caller without trying the cache.
     */
    private Response synRequestNetWorkFirst(String url, Request.Builder builder) throws IOException {
        if (builder == null) {
            builder = new Request.Builder();
            builder.url(url);
        }
        Request netWorkRequest = builder.build();
        Response response = client.newCall(netWorkRequest).execute();

        if (!response.isSuccessful()){
            response.close();
            // If nothing is cached, this returns OkHttp's 504 response, which the caller then
            // receives.
            response = synForceCache(url, builder);
        }
        return response;
    }

    /**
     * A normal call with whatever cache control the builder already carries. Only the async
     * cache-first fallback uses it.
     */
    private Response synRequestNetWork(String url, Request.Builder builder) throws IOException {
        if (builder == null) {
            builder = new Request.Builder();
            builder.url(url);
        }
        Request netWorkRequest = builder.build();
        return client.newCall(netWorkRequest).execute();
    }

    /**
     * Blocking FORCE_NETWORK call, which sets the control on the passed builder.
     */
    private Response synRequestForceNetWork(String url, Request.Builder builder) throws IOException {
        if (builder == null) {
            builder = new Request.Builder();
            builder.url(url);
        }
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Request netWorkRequest = builder.build();
        return client.newCall(netWorkRequest).execute();
    }

    /**
     * Blocking only-if-cached call. A miss returns a 504 response rather than throwing.
     */
    private Response synForceCache(String url, Request.Builder builder) throws IOException {
        if (builder == null) {
            builder = new Request.Builder();
            builder.url(url);
        }
        builder.cacheControl(CacheControl.FORCE_CACHE);
        Request localCacheRequest = builder.build();
        return client.newCall(localCacheRequest).execute();
    }

    public static void cancelRequest(Object tag) {
    }

    public boolean hasCache(String url) throws IOException {
        if (client != null && client.cache() != null && client.cache().urls() != null) {
            for (Iterator<String> urls = client.cache().urls(); urls.hasNext(); ) {
                String cacheUrl = urls.next();
                if (url.equals(cacheUrl) || (url + "/").equals(cacheUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The tag is stored on the Request and can be read back with Request.tag(). header() replaces
     * any earlier value with the same name, so each key ends up with the map's value.
     */
    private void addHeaders(Request.Builder requestBuilder, Map<String, String> headersMap, Object tag) {
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        if (headersMap != null && headersMap.size() > 0) {
            for (Map.Entry<String, String> header : headersMap.entrySet()) {
                requestBuilder.header(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Example: {q=a b, p=1} becomes url?q=a+b&p=1, form-encoded in UTF-8 and in the map's
     * iteration order. An empty map formats to an empty string, and the url is returned unchanged.
     */
    private static String attachHttpGetParams(String url, Map<String, String> headerMap) {
        if (headerMap != null) {
            List<BasicNameValuePair> parmas = new ArrayList<>();
            for (Map.Entry<String, String> itr : headerMap.entrySet()) {
                parmas.add(new BasicNameValuePair(itr.getKey(), itr.getValue()));
            }
            String formatParams = formatParams(parmas);
            if (formatParams != null && !formatParams.equals("")) {
                url = url + "?" + formatParams;
            }
        }
        return url;
    }

    private static String formatParams(List<BasicNameValuePair> params) {
        return URLEncodedUtils.format(params, CHARSET_NAME);
    }

    /**
     * OkHttp unzips gzip transparently when it added Accept-Encoding itself, and it then removes
     * Content-Encoding. This manual branch therefore runs only when a caller set that header, for
     * instance through headersMap.
     */
    private static WNGResponse checkResponse(Response response) throws IOException {
        String result = "";
        String contentEncoding = response.header("Content-Encoding", "");
        if (contentEncoding.equals("gzip")) {
            // The buffer grows past its starting 4096 bytes as needed. The gzip text is always
            // decoded as UTF-8, while body().string() uses the charset from Content-Type.
            ByteArrayBuffer bt = new ByteArrayBuffer(4096);
            GZIPInputStream gis = new GZIPInputStream(response.body().byteStream());
            byte[] tmp = new byte[4096];
            int l = 0;
            while (true) {
                l = gis.read(tmp);
                if (l == -1) {
                    break;
                } else {
                    bt.append(tmp, 0, l);
                }
            }
            result = new String(bt.toByteArray(), "utf-8");
        } else {
            result = response.body().string();
        }
        int responseType = 0;
        // A conditional request answered with 304 has both network and cache responses and counts
        // as network (2). A pure cache hit gives 1, and otherwise 0 remains.
        if (response.networkResponse() != null) {
            responseType = RESPONSE_TYPE_NETWORK;
        } else if (response.cacheResponse() != null) {
            responseType = RESPONSE_TYPE_CACHE;
        }

        return new WNGResponse(result,response.headers().toMultimap(),response.code(),responseType);
    }

    /**
     * The four constants never reach the default branch, but Java needs it for mediaType to be
     * definitely assigned. A null argument throws at the switch.
     */
    private MediaType getMediaType(RequestMediaType requestMediaType) {
        MediaType mediaType;
        switch (requestMediaType) {
            case JSON:
                mediaType = JSON;
                break;
            case FILE:
                mediaType = FILE;
                break;
            case IMAGE_JPG:
                mediaType = IMAGE_JPG;
                break;
            case MEDIA_TYPE_MARKDOWN:
                mediaType = MEDIA_TYPE_MARKDOWN;
                break;
            default:
                mediaType = FILE;
                break;
        }
        return mediaType;

    }

}
