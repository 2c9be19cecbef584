package com.sysabex.service.webapi;

import com.sysabex.service.utils.ServerConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a JSON body to the hub's server and returns the reply's body.
 */
public final class ServerConnector {
    private static final int TIMEOUT_MS = 30000;
    private static final String CHARSET = "UTF-8";

    /**
     * @param method ConnectionUtils.METHOD_GET, METHOD_POST or METHOD_PUT; GET sends no body
     * @throws ServerConnectionException with the HTTP status when the server answers an error
     */
    public static String makeRequest(String url, String body, int method) throws IOException, ServerConnectionException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(methodName(method));
            connection.setRequestProperty("Accept", "application/json");
            if (method != ConnectionUtils.METHOD_GET && body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(CHARSET));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new ServerConnectionException(status);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String methodName(int method) {
        switch (method) {
            case ConnectionUtils.METHOD_GET:
                return "GET";
            case ConnectionUtils.METHOD_PUT:
                return "PUT";
            default:
                return "POST";
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    private ServerConnector() {
    }
}
