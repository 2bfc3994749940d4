/*
 * getBody builds the whole body in memory: first each text param, then each file part, each opened
 * by a boundary line, and finally a closing "--boundary--" line. getBodyContentType announces the
 * same boundary field, so header and body always agree. The response is not parsed; the raw
 * NetworkResponse goes to the listener, with cache entries from HttpHeaderParser.
 */
package com.dravitro.ilank.a4sporttr.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: the text parts come from getParams() and the file parts from
 * getByteData(), which callers override. The listener gets the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed for the instance, so the Content-Type header and every delimiter in the body share one
     * value; the timestamp varies it between requests.
     */
    private final String boundary = "boundary" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * File parts by form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // The default null means no file parts; only text params are sent unless a subclass
        // overrides this.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Text parts carry no Content-Type, and keys and values go in verbatim as
                    // UTF-8.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + entry.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // File bytes are written raw, not encoded, after the part header declares
                    // application/octet-stream.
                    body.write(entry.getValue().content);
                    write(body, "\r\n");
                }
            }
            // The closing delimiter always ends the body; with no params and no files it is the
            // only line.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // OutputStream.write declares IOException, and getBody may only throw
            // AuthFailureError, so the exception is wrapped.
            throw new AuthFailureError("multipart body", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public static class DataPart {
        final String fileName;
        final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
