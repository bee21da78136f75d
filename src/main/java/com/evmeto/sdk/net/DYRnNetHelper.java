/*
 * Blocking HTTP helpers that send GET, form, JSON and multipart requests through the shared base
 * OkHttp client and return the raw response text. Each method builds the URL the same way:
 * NetConstants.BASE_URL plus the path, then the host prefix and the retry count as query
 * parameters. The call runs on the caller's thread through execute(), so the caller waits for the
 * network. processResponse then reads the body and checks the JSON "error" field. It turns a
 * non-zero code, or a body it cannot read, into an exception.
 */
package com.evmeto.sdk.net;

import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.net.exceptions.ServerException;
import com.evmeto.sdk.net.exceptions.TransformException;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DYRnNetHelper {
    /**
     * getBaseClient throws IllegalStateException until OkHttpClientProvider.init has run, so every
     * request here needs NetInitHelper.init to have been called first.
     */
    private static OkHttpClient getHttpClient() {
        return OkHttpClientProvider.INSTANCE.getBaseClient();
    }

    public static String get(String pathPrefix, String path, int retryTime) throws Exception {
        // A slash is inserted only when path lacks one, e.g. "a/b" and "/a/b" both become BASE_URL
        // + "/a/b".
        String urlWithPath = NetConstants.BASE_URL + (path.startsWith("/") ? "" : "/") + path;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(urlWithPath).newBuilder();

        // 添加BASE的参数
        urlBuilder.addQueryParameter(NetConstants.HOST_KEY, pathPrefix);
        // Every method in this class adds the same two query parameters: pathPrefix under
        // HOST_KEY, and the retry count as text under RETRY_TIMES_KEY.
        urlBuilder.addQueryParameter(NetConstants.RETRY_TIMES_KEY, String.valueOf(retryTime));


        HttpUrl httpUrl = urlBuilder.build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .get()
                .build();
        // execute() blocks the calling thread until the response arrives or an IOException is
        // thrown.
        Response response = getHttpClient().newCall(request).execute();
        return processResponse(response);
    }

    public static String postForm(String pathPrefix, String path, HashMap<String, Object> params, int retryTimes) throws Exception {
        // 添加PATH的参数
        String urlWithPath = NetConstants.BASE_URL + (path.startsWith("/") ? "" : "/") + path;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(urlWithPath).newBuilder();

        // 添加BASE的参数
        urlBuilder.addQueryParameter(NetConstants.HOST_KEY, pathPrefix);
        urlBuilder.addQueryParameter(NetConstants.RETRY_TIMES_KEY, String.valueOf(retryTimes));

        HttpUrl httpUrl = urlBuilder.build();


        // 添加表单参数
        FormBody.Builder bodyBuilder = new FormBody
                .Builder();
        // Each value goes through String.valueOf, so numbers are sent as their text and a null
        // value is sent as the text "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            bodyBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }

        Request request = new Request.Builder()
                .url(httpUrl)
                .post(bodyBuilder.build())
                .build();

        Response response = getHttpClient().newCall(request).execute();
        return processResponse(response);
    }

    public static String postJson(String pathPrefix, String path, String jsonStr, int retryTimes) throws Exception {
        // 设置主机地址
        String urlWithPath = NetConstants.BASE_URL + (path.startsWith("/") ? "" : "/") + path;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(urlWithPath).newBuilder();

        // 添加BASE的参数
        urlBuilder.addQueryParameter(NetConstants.HOST_KEY, pathPrefix);
        urlBuilder.addQueryParameter(NetConstants.RETRY_TIMES_KEY, String.valueOf(retryTimes));

        HttpUrl httpUrl = urlBuilder.build();

        // json参数
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // jsonStr is sent as-is with a UTF-8 JSON content type; this method does not check that it
        // is valid JSON.
        RequestBody requestBody = RequestBody.create(mediaType, jsonStr);


        Request request = new Request.Builder()
                .url(httpUrl)
                .post(requestBody)
                .build();

        Response response = getHttpClient().newCall(request).execute();
        return processResponse(response);
    }

    public static String postMultipart(String pathPrefix, String path, List<TextPart> textParts, List<FilePart> fileParts, int retryTimes) throws Exception {
        String urlWithPath = NetConstants.BASE_URL + (path.startsWith("/") ? "" : "/") + path;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(urlWithPath).newBuilder();

        // 添加BASE的参数
        urlBuilder.addQueryParameter(NetConstants.HOST_KEY, pathPrefix);
        urlBuilder.addQueryParameter(NetConstants.RETRY_TIMES_KEY, String.valueOf(retryTimes));

        HttpUrl httpUrl = urlBuilder.build();


        // multi part参数
        MultipartBody.Builder bodyBuilder = new MultipartBody
                .Builder().setType(MultipartBody.FORM);

        // 文字类型
        if (textParts != null) {
            // A null text list or file list is skipped, so either one may be omitted.
            for (TextPart textPart : textParts) {
                bodyBuilder.addFormDataPart(textPart.getName(), textPart.getValue());
            }
        }

        // 文件类型
        if (fileParts != null) {
            for (FilePart filePart : fileParts) {
                String filePath = filePart.getFilePath();

                // The content type is chosen from the file path's extension; the bytes come from
                // filePath when the body is written.
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(filePath)), new File(filePath));
                // fileName is the name reported in the part header, separate from the on-disk
                // filePath.
                bodyBuilder.addFormDataPart(filePart.getFormName(), filePart.getFileName(), fileBody);
            }
        }

        Request request = new Request.Builder()
                .url(httpUrl)
                .post(bodyBuilder.build())
                .build();

        Response response = getHttpClient().newCall(request).execute();
        return processResponse(response);
    }

    /**
     * 简单的判断文件的mimetype的方法
     *
     * @param fileUrl 文件名
     */
    private static String guessMimeType(String fileUrl) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // The lookup goes by file extension and yields null for unknown ones, which the next lines
        // replace with a generic binary type.
        String contentTypeFor = fileNameMap.getContentTypeFor(fileUrl);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * 异常返回错误消息
     */
    private static String processResponse(Response response) throws Exception {

        // string() reads the whole body into memory, and a body can be read only once.
        String body = response.body().string();
        LogUtil.infoWithTag("ReactNativeJS", "processReponse body=>" + body);
        try {
            JSONObject object = new JSONObject(body);

            // getInt throws when "error" is missing or not numeric, and that failure becomes a
            // TransformException below.
            int errorCode = object.getInt("error");
            if (errorCode != 0) {
                // On a non-zero code, the "data" field is taken as the error description.
                String errorDesc = object.getString("data");
                throw new ServerException(errorCode, errorDesc);
            }

        } catch (Throwable throwable) {
            // This block also catches the ServerException thrown above, so it is rethrown
            // unchanged. Every other failure, such as a body that is not JSON, is wrapped.
            if (throwable instanceof ServerException) {
                throw (ServerException) throwable;
            } else {
                throw new TransformException(throwable.getMessage(), throwable.getCause());
            }
        } finally {
            // Closes the response on every path; the body text was already read into memory.
            response.close();

        }
        // Success returns the full raw body text, not the parsed object, e.g. a body with
        // "error":0 comes back exactly as received.
        return body;
    }

    /**
     * Holds one plain text form field for postMultipart.
     */
    public static class TextPart {
        private String name;
        private String value;

        public TextPart(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Describes one file field for postMultipart: formName is the field name, fileName is the name
     * reported to the server, and filePath is where the bytes are read from.
     */
    public static class FilePart {
        private String fileName;
        private String filePath;
        private String formName;


        public FilePart(String fileName, String filePath, String formName) {
            this.fileName = fileName;
            this.filePath = filePath;
            this.formName = formName;

        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFormName() {
            return formName;
        }

    }

}
