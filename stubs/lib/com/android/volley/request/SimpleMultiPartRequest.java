// Stand-in for com.android.volley.request.SimpleMultiPartRequest of the VolleyPlus multipart fork
// (not served). A multipart/form-data POST of text parts whose reply is read as a UTF-8 String.
// As in VolleyPlus, a part whose value is null makes the request fail with a VolleyError.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMultiPartRequest extends Request<String> {

    private static final String BOUNDARY = "apiclient-" + System.currentTimeMillis();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Response.Listener<String> mListener;
    private final Map<String, String> mStringParams = new LinkedHashMap<>();

    /** A multipart body is always POSTed; Request.Method.POST is the only method passed here. */
    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(url, errorListener);
        mListener = listener;
    }

    /** POST, as in VolleyPlus. */
    public SimpleMultiPartRequest(String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    public SimpleMultiPartRequest addStringParam(String name, String value) {
        mStringParams.put(name, value);
        return this;
    }

    @Override
    protected String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    protected byte[] getBody() throws VolleyError {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : mStringParams.entrySet()) {
            if (param.getValue() == null) {
                throw new VolleyError("No value for part " + param.getKey());
            }
            body.append("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n")
                    .append("Content-Type: text/plain; charset=UTF-8\r\n")
                    .append("\r\n")
                    .append(param.getValue()).append("\r\n");
        }
        body.append("--").append(BOUNDARY).append("--\r\n");
        return body.toString().getBytes(UTF_8);
    }

    @Override
    protected String parseResponse(byte[] data) {
        return new String(data, UTF_8);
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
