/*
 * Makes one blocking request per doConnect call. The connection uses one timeout for both connect
 * and read; for type 1 sendParams writes the POST body first, and a 200 reply is then streamed
 * into outFile while progress is reported. Any other status, or any exception, is logged and
 * returns false. The connection lives in a field only for the length of the call and is always
 * dropped by shutdown in the finally block.
 */
package com.norrotra.network;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP client. Type 0 GETs the url, type 1 POSTs the params as a form; a param whose
 * value is the path of an existing local file is sent as that file's content (multipart). The
 * reply body is written to the out file.
 */
public class NetClient {
    private static final String TAG = "NetClient";
    /**
     * Separates the parts of a multipart body; followed by "--" it also marks the end of the body.
     */
    private static final String BOUNDARY = "----NetClientBoundary";

    /**
     * This class always passes 0 as id; percent carries the byte count read so far rather than a
     * percentage, and max is the reply's declared length.
     */
    public interface PercentCallback {
        void percentChanged(int id, long percent, long max);
    }

    private int mTimeout;
    private PercentCallback mCallback = null;
    private HttpURLConnection mConnection = null;

    public NetClient(int timeout) {
        mTimeout = timeout;
    }

    public void setPercentCallback(PercentCallback callback) {
        mCallback = callback;
    }

    public boolean doConnect(String url, List<NameValuePair> params, Object unused, int type, String outFile) {
        FileTools.deleteFile(outFile, true);
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            mConnection.setConnectTimeout(mTimeout);
            mConnection.setReadTimeout(mTimeout);
            // Any type other than 1 writes no body, and HttpURLConnection then sends its default
            // GET.
            if (type == 1) {
                sendParams(params);
            }
            // getResponseCode sends the request if it has not gone out yet and blocks until the
            // status line arrives.
            int code = mConnection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogFile.error(TAG, Define.HTTP_RETURN_CODE + code);
                return false;
            }
            InputStream in = mConnection.getInputStream();
            OutputStream out = new FileOutputStream(outFile);
            // This is -1 when the server sends no Content-Length, and callbacks then receive -1 as
            // max.
            long max = mConnection.getContentLength();
            long done = 0;
            byte[] buf = new byte[4096];
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
                done += count;
                if (mCallback != null) {
                    // Called once per chunk of up to 4096 bytes; e.g. a 10000-byte reply read in
                    // full chunks reports 4096, 8192 and then 10000.
                    mCallback.percentChanged(0, done, max);
                }
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            LogFile.error(TAG, Define.HTTP_CATCH + e);
            return false;
        } finally {
            // Runs on every path, the early false return included.
            shutdown();
        }
    }

    private void sendParams(List<NameValuePair> params) throws Exception {
        // A single file-valued param is enough to switch the whole body to multipart.
        boolean multipart = false;
        if (params != null) {
            for (NameValuePair pair : params) {
                multipart |= isFile(pair.getValue());
            }
        }
        // Both must be set before getOutputStream opens the connection.
        mConnection.setDoOutput(true);
        mConnection.setRequestMethod("POST");
        OutputStream out;
        if (!multipart) {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                    // Names and values are URL-encoded as UTF-8, and a null value is sent as an
                    // empty one.
                    form.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            out = mConnection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
        } else {
            mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            out = mConnection.getOutputStream();
            for (NameValuePair pair : params) {
                // Each part opens with the boundary line and a header naming the param exactly as
                // given.
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"";
                if (isFile(pair.getValue())) {
                    File file = new File(pair.getValue());
                    out.write((head + "; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[4096];
                    int count;
                    while ((count = in.read(buf)) != -1) {
                        out.write(buf, 0, count);
                    }
                    in.close();
                } else {
                    // A plain param's value follows its header after a blank line; null is sent as
                    // empty.
                    out.write((head + "\r\n\r\n" + (pair.getValue() == null ? "" : pair.getValue())).getBytes("UTF-8"));
                }
                // CRLF ends every part before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        }
        out.close();
    }

    /**
     * Only absolute paths of existing regular files count; e.g. "/sdcard/a.jpg" is sent as a file
     * only when it exists, while "a.jpg" is always sent as plain text.
     */
    private static boolean isFile(String value) {
        return value != null && value.startsWith("/") && new File(value).isFile();
    }

    /**
     * A second call does nothing because the field is cleared.
     */
    public void shutdown() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }
}
