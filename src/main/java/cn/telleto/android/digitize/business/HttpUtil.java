/*
 * Performs blocking HTTP calls and returns the reply as a byte buffer, a string or a saved file,
 * logging exceptions instead of throwing them. fetchBytes, requestString and downloadFile use a
 * new Apache DefaultHttpClient per call and send GET unless POST is forced or the URL reaches 1024
 * characters. postForm and postFormEncoded write a form body over HttpURLConnection. Each method
 * sets a 15-second connect timeout and releases its connection in a finally block. The methods
 * keep no shared state; HttpAsyncTask calls fetchBytes from its background thread.
 */
package cn.telleto.android.digitize.business;

import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.SecureUtil;
import cn.telleto.android.digitize.util.StringTool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

    /**
     * 根据URL从服务器获取二进制信息
     */
    public static ByteArrayOutputStream fetchBytes(String url, boolean forcePost) {
        // Stays null when offline, when url is empty or when the status is not 200; a successful
        // body is buffered whole in memory.
        ByteArrayOutputStream os = null;
        DefaultHttpClient httpClient = null;
        if (NetworkUtil.isNetworkConnected() && !StringTool.isEmpty(url)) {
            Logger.debug("HttpUtil", url);
            try {
                httpClient = new DefaultHttpClient();
                // Sets only the connect timeout, in milliseconds; no read timeout is set here.
                httpClient.getParams().setParameter("http.connection.timeout", 15000);
                HttpResponse httpResponse = null;
                // POST is chosen when forced or when the URL has 1024 or more characters; a
                // 1500-character URL, for example, goes as POST. The full URL, query included, is
                // still sent, with no request body.
                if (forcePost || url.length() >= 1024) {
                    HttpPost httpPost = new HttpPost(url);
                    httpResponse = httpClient.execute(httpPost);
                } else {
                    HttpGet httpGet = new HttpGet(url);
                    httpResponse = httpClient.execute(httpGet);
                }
                // Any other status leaves os null, which HttpAsyncTask treats as failure.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    os = new ByteArrayOutputStream();
                    httpResponse.getEntity().writeTo(os);
                }
            } catch (Exception e) {
                Logger.error("HttpUtil", e);
            } finally {
                // Each call owns a new client, so shutting its manager down releases only this
                // call's connections.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return os;
    }

    public static String postForm(String url, String body) {
        if (!NetworkUtil.isNetworkConnected()) {
            return null;
        }

        DataOutputStream wr = null;
        BufferedReader rd = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            // An empty body returns null before any connection is opened.
            if (StringTool.isEmpty(body)) {
                return null;
            }
            Logger.debug("HttpUtil", url + body);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(15000);
            conn.connect();
            wr = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low eight bits of each char, so the body is expected to be
            // form-encoded ASCII already.
            wr.writeBytes(body);
            wr.flush();
            wr.close();

            // 采集结果
            StringBuffer recevied = new StringBuffer();
            is = conn.getInputStream();
            // No status check is made. For an error status, getInputStream throws and the catch
            // turns that into a null return. The reader uses the platform default charset, and
            // readLine drops line breaks, so a multi-line reply comes back joined into one line.
            rd = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = rd.readLine()) != null) {
                recevied.append(line);
            }
            conn.disconnect();
            return recevied.toString();
        } catch (Exception e) {
            Logger.error("HttpUtil", e);
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
                if (is != null) {
                    is.close();
                }
                if (wr != null) {
                    wr.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ee) {
                Logger.error("HttpUtil", ee);
            }
        }
        return null;
    }

    public static String postFormEncoded(String url, String body, boolean decryptResult) {
        // Unlike postForm, this method does not check network state first.
        if (StringTool.isEmpty(url)) {
            return null;
        }
        if (StringTool.isEmpty(body)) {
            return null;
        }
        Logger.debug("HttpUtil", url + body);
        HttpURLConnection conn = null;
        DataOutputStream wr = null;
        BufferedReader rd = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(15000);

            conn.connect();
            wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(body);
            wr.flush();
            wr.close();
            // 采集结果
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // A status other than 200 skips this block, and the method returns null.
                StringBuffer recevied = new StringBuffer();
                is = conn.getInputStream();
                rd = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = rd.readLine()) != null) {
                    recevied.append(line);
                }
                conn.disconnect();
                if (decryptResult) {
                    // Decryption receives the bytes of the joined text in the default charset, not
                    // the raw response bytes, so line breaks removed by readLine never reach it.
                    return SecureUtil.decryptToString(recevied.toString().getBytes());
                }
                return recevied.toString();
            }
        } catch (Exception e) {
            Logger.error("HttpUtil", e);
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
                if (is != null) {
                    is.close();
                }
                if (wr != null) {
                    wr.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ee) {
                Logger.error("HttpUtil", ee);
            }
        }
        return null;
    }

    public static String requestString(String url, boolean forcePost, boolean decrypt) {
        // Works like fetchBytes but returns text, with no network check. It returns null for an
        // empty URL, a non-200 status or an exception.
        if (StringTool.isEmpty(url)) {
            return null;
        }
        Logger.debug("HttpUtil", url);
        HttpClient httpClient = null;
        ByteArrayOutputStream os = null;
        String result = null;
        try {
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.connection.timeout", 15000);
            HttpResponse httpResponse = null;
            if (forcePost || url.length() >= 1024) {
                HttpPost httpPost = new HttpPost(url);
                httpResponse = httpClient.execute(httpPost);
            } else {
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
            }
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);
                if (decrypt) {
                    // Here the raw body bytes are decrypted, unlike postFormEncoded, which
                    // decrypts re-encoded text. Without decrypt, the bytes are decoded with the
                    // default charset.
                    result = SecureUtil.decryptToString(os.toByteArray());
                } else {
                    result = os.toString();
                }
            }
        } catch (Exception e) {
            Logger.error("HttpUtil", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.error("HttpUtil", e);
                }
            }
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * 下载附件文件
     */
    public static String downloadFile(String url, String absoluteFilePath) {
        // Returns null when offline or when url is empty; after a completed download it returns
        // absoluteFilePath itself.
        if (!NetworkUtil.isNetworkConnected()) {
            return null;
        }

        String filePath = null;
        HttpClient httpClient = null;
        FileOutputStream fos = null;
        File newFile = null;
        InputStream is = null;
        try {
            if (StringTool.isEmpty(url)) {
                return null;
            }
            Logger.debug("HttpUtil", url);
            File oldFile = new File(absoluteFilePath);
            // Data goes to a sibling .temp file and is renamed to the target path only after the
            // whole body is read. A read that fails partway therefore never replaces the target.
            newFile = new File(absoluteFilePath + ".temp");
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.connection.timeout", 15000);
            HttpResponse httpResponse = null;
            // There is no forcePost option here: the URL length alone chooses POST.
            if (url.length() >= 1024) {
                HttpPost httpPost = new HttpPost(url);
                httpResponse = httpClient.execute(httpPost);
            } else {
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
            }
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 定最大值
                long length = httpResponse.getEntity().getContentLength();
                // getContentLength is -1 when the server sends no size, so such responses always
                // pass this space check.
                if (length > FileUtils.getAvailableSpace()) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int position;
                is = httpResponse.getEntity().getContent();
                fos = new FileOutputStream(newFile);
                while ((position = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, position);
                }
                fos.flush();
                newFile.renameTo(oldFile);
                filePath = absoluteFilePath;
            }
        } catch (Exception e) {
            Logger.error("HttpUtil", e);
            filePath = null;
        } finally {
            // After a successful rename the temp file no longer exists, so this removes only a
            // partial file left by a failed read.
            if (newFile != null && newFile.exists()) {
                newFile.delete();
            }
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.error("HttpUtil", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.error("HttpUtil", e);
                }
            }
        }
        return filePath;
    }
}
