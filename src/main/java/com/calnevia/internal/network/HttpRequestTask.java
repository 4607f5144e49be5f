/*
 * Runs one HTTP request on the AsyncTask background thread and turns the outcome into an
 * HttpResponse. A connection is opened with timeouts from the request's own send policy. When
 * there is a body, it is gzipped, then encrypted if the global config has a public key, and the
 * resulting secret rides along as a header. The response text is read from the input or error
 * stream according to status, and any exception becomes an HttpResponse carrying an Error instead
 * of propagating.
 */
package com.calnevia.internal.network;

import android.os.AsyncTask;

import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.PureLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HttpRequestTask extends AsyncTask<HttpRequest,Integer,HttpResponse> {

    private static String TAG = "HttpTask";
    private static String CHARSET = "UTF-8";
    /**
     * Set in doRequest and read by openConnection for the timeout, so requests must enter through
     * doRequest rather than executeRequest directly.
     */
    HttpRequest request;

    @Override
    protected HttpResponse doInBackground(HttpRequest... requests) {
        return doRequest(requests);
    }

    protected HttpResponse doRequest(HttpRequest... requests) {
        Thread.currentThread().setName("PureSdkHttpTask");
        // Only the first request is executed; any further varargs are ignored.
        request = requests[0];
        return executeRequest(request);
    }

    private HttpResponse executeRequest(HttpRequest request) {
        HttpResponse response = null;
        try {
            HttpURLConnection conn = openConnection(new URL(request.getUrl()), request.getMethod());
            if (request.hasBody()) {
                applyGzipHeaders(conn);
                // The key comes from the global config manager, not the request; if the manager or
                // its config is absent the key is null and the body is only gzipped.
                String lockKey = PureConfigManager.getInstance() != null && PureConfigManager.getInstance().getConfig() != null
                        ? PureConfigManager.getInstance().getConfig().getPublicEncryptionKey() : null;
                EncodedBody encoded = encodeBody(request.getBody().getBytes(CHARSET), lockKey, true);
                Map<String,String> headers = request.getHeaders();
                // The secret header is added to the request's own header map only when encryption
                // produced one.
                if (encoded.getSecret() != null) {
                    headers.put("encrypted_secret",encoded.getSecret());
                }
                // Runs after applyGzipHeaders, and setRequestProperty replaces earlier values, so
                // the Content-Type finally sent is plain application/json.
                applyHeaders(conn, headers);
                // Opening the output stream connects implicitly, so the later connect call has no
                // further effect for body requests.
                writeBody(conn.getOutputStream(), encoded.getBytes());
            }
            conn.connect();
            String content = readResponse(conn);
            // The status code is read after the body, so a request that fails to connect lands in
            // the catch blocks below.
            response = new HttpResponse.Builder().setBody(content).setStatusCode(conn.getResponseCode()).build();
        } catch (IOException e) {
            // Error responses carry only the exception message and no status code.
            response = new HttpResponse.Builder().setError(new Error(e.getMessage())).build();
        } catch (Exception exception) {
            response = new HttpResponse.Builder().setError(new Error(exception.getMessage())).build();
        }
        return response;
    }

    private String readResponse(HttpURLConnection c) {
        StringBuffer result = new StringBuffer();
        InputStream tmpIn = null;
        BufferedReader reader = null;
        try {
            int responseCode = c.getResponseCode();
            // Codes from STATUS_OK up to but not including STATUS_REDIRECT are read from the
            // normal stream; every other code is read from the error stream.
            if (responseCode >= HttpResponse.STATUS_OK && responseCode < HttpResponse.STATUS_REDIRECT) {
                tmpIn = new BufferedInputStream(c.getInputStream());
            } else {
                tmpIn = new BufferedInputStream(c.getErrorStream());
            }
            reader = new BufferedReader(new InputStreamReader(tmpIn));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body comes back joined into
                // one line.
                result.append(line);
            }
            return result.toString();
        } catch (Exception e) {
            PureLogger.info(TAG, "Error reading InputStream");
            // On any read failure the method returns an empty string rather than partial content.
            result = new StringBuffer("");
        } finally {
            if (tmpIn != null) {
                try {
                    tmpIn.close();
                } catch (IOException e) {
                    PureLogger.info(TAG, "Error closing InputStream");
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    PureLogger.info(TAG, "Error closing BufferedReader");
                }
            }
        }
        return result.toString();
    }

    private void applyHeaders(HttpURLConnection connection, Map<String,String> headers) {
        connection.setRequestProperty("Content-Type","application/json");
        connection.setRequestProperty("Accept","application/json");
        // The JSON content headers are set even when there are no extra headers.
        if (headers == null) return;
        for(Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(),entry.getValue());
        }
    }

    private void applyGzipHeaders(HttpURLConnection connection) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
    }

    /**
     * Compresses the body if requested and encrypts it when a public key is available.
     */
    private EncodedBody encodeBody(byte[] data, String publicEncryptionKey, boolean compress) throws IOException {
        // Empty data skips both compression and encryption and is returned raw with a null secret.
        if (data.length > 0 && compress) {
            data = gzip(data);
        }
        if (data.length > 0 && publicEncryptionKey != null && !publicEncryptionKey.isEmpty()) {
            return Crypto.encryptPayload(publicEncryptionKey, data);
        }
        return new EncodedBody(null, data);
    }

    private void writeBody(OutputStream out, byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    private HttpURLConnection openConnection(URL url, HttpMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // One value from the send policy serves as both the read and connect timeout, in
        // milliseconds as HttpURLConnection expects.
        Integer timeout = request.getConfig().getSendPolicy().getRequestTimeout();
        connection.setRequestMethod(method.toString());
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(timeout);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * Function to compress bytes.
     *
     * @param in byte array to be compressed
     * @return byte array compressed
     */
    static byte[] gzip(byte[] in) {
        GZIPOutputStream gzip = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(in);
            gzip.flush();
            // Closing finishes the gzip trailer before the buffer is read. Nulling the reference
            // keeps the finally block from closing the stream a second time, and any failure
            // returns null after logging.
            gzip.close();
            gzip = null;
            return baos.toByteArray();
        } catch (Exception e) {
            PureLogger.error(TAG, "Error in gzip", e);
            return null;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Fake of {@link #gzip}
     *
     * @param in byte array to be compressed
     * @return byte array as it was passed
     */
    static byte[] passThrough(byte[] in) {
        return in;
    }
}
