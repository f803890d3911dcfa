/*
 * Saves a page or file for offline reading and records it in the Couchbase offline store.
 * initDownloadAndSaveData resolves the item's folder, runs download, and then runs saveRecord. On
 * failure it deletes the folder unless a record for the item already exists. download fetches the
 * URL once. A reply that is not HTML is stored as a single file. For HTML, each distinct linked
 * file is fetched into files/, its references are rewritten to the local copy, and the page is
 * written last. Cancellation is checked between fetches.
 */
package com.selvimex.androidutils.offline;

import android.app.Service;
import android.net.Uri;
import android.util.Log;

import com.couchbase.lite.Document;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves a knowledge page for offline use: fetches the page at the URL with the session cookie and
 * the files it links (images, scripts, style sheets, media), stores them under the item's folder
 * (the page as index.html, its files under files/), and records the item in the offline store
 * in the chosen folder. Progress goes to the download task.
 */
public class DownloadHTMLHelper {
    private static final String TAG = "DownloadHTMLHelper";
    private static final String LINKED_FILES = "files";

    /**
     * volatile, so a cancel set from another thread is seen by the download loop.
     */
    private volatile boolean cancelled;

    public void cancelDownloading(boolean cancel) {
        cancelled = cancel;
    }

    /** Returns one entry: whether the item was saved, and its id. */
    public HashMap<Boolean, String> initDownloadAndSaveData(Service service, String title, String url, String brand,
                                                            DownloadListener listener, String contentType, String summary,
                                                            boolean onlyCommonFiles, String details, String id,
                                                            DownloadService.DownloadHTMLAndGetLnksTask task, int notificationId,
                                                            String sbType, String indexProcessType) {
        HashMap<Boolean, String> result = new HashMap<>();
        CouchbaseHandler handler = CouchbaseHandler.getInstance();
        handler.init(service);
        // The name selected in CDBOfflineDataHolder takes priority over the sbType argument.
        String type = CDBOfflineDataHolder.getInstance().getSelectedSBName() != null
                ? CDBOfflineDataHolder.getInstance().getSelectedSBName() : sbType;
        // "/" becomes "_" so the id is a single folder name: "a/b" gives "a_b". A null id gives
        // "null".
        File folder = handler.getOutputDirectory(type, String.valueOf(id).replace("/", "_"), service);
        boolean saved = false;
        try {
            // saveRecord runs only after download succeeds. With onlyCommonFiles, no record is
            // written, and the result is the download result alone.
            saved = download(service, absolute(service, url), folder, onlyCommonFiles, task)
                    && (onlyCommonFiles || saveRecord(service, handler, title, url, brand, contentType, summary,
                    details, id, type, indexProcessType));
        } catch (IOException e) {
            // Only IOException is caught here, and it leaves saved false. Other exceptions
            // propagate to the caller.
            Log.e(TAG, "Offline download failed: " + url, e);
        }
        if (!saved && !onlyCommonFiles) {
            // An existing record may still point at this folder from an earlier download, so the
            // folder is deleted only when no record exists.
            if (handler.getDocumentIfExist(id, type) == null) {
                FileUtils.deleteFile(folder);
            }
        }
        // The map holds exactly one entry: success mapped to the id.
        result.put(saved, id);
        return result;
    }

    private boolean download(Service service, String pageUrl, File folder, boolean onlyCommonFiles,
                             DownloadService.DownloadHTMLAndGetLnksTask task) throws IOException {
        String cookie = cookie(service);
        // open throws for status 400 and above, which fails the whole download.
        HttpURLConnection connection = open(pageUrl, cookie);
        String mimeType = connection.getContentType();
        byte[] page;
        try (InputStream in = connection.getInputStream()) {
            page = FileUtils.getBytesFromInputStream(in);
        } finally {
            connection.disconnect();
        }
        // This check runs before any folder or file is created.
        if (isCancelled(task)) {
            return false;
        }
        folder.mkdirs();
        // A null type counts as a single file. "text/html; charset=utf-8" still matches and is
        // parsed.
        if (mimeType == null || !mimeType.toLowerCase().contains("text/html")) {
            // a single file: a PDF, an Office document, a video …
            write(new File(folder, fileName(pageUrl, mimeType)), page);
            task.doProgress(1, 1);
            return true;
        }
        // The base URI lets absUrl resolve relative links. The bytes are decoded as UTF-8 whatever
        // charset the server declared.
        org.jsoup.nodes.Document html = Jsoup.parse(new String(page, StandardCharsets.UTF_8), pageUrl);
        Map<String, List<Element>> links = new LinkedHashMap<>();
        for (Element element : html.select("img[src], script[src], source[src], embed[src], link[href]")) {
            String attribute = element.hasAttr("src") ? "src" : "href";
            String link = element.absUrl(attribute);
            // absUrl gives "" for links it cannot resolve. Only http and https links are kept, so
            // data: and mailto: links are left as they are.
            if (link.startsWith("http")) {
                // The map groups the elements that share a URL. A file referenced twice is
                // downloaded once, and both elements are rewritten. Links keep the order they were
                // first seen.
                if (!links.containsKey(link)) {
                    links.put(link, new ArrayList<Element>());
                }
                links.get(link).add(element);
            }
        }
        // The page counts as one step. Three distinct links give total 4: progress goes 1/4 to 3/4
        // in the loop, then 4/4 at the end.
        int total = links.size() + 1;
        int done = 0;
        File filesFolder = new File(folder, LINKED_FILES);
        for (Map.Entry<String, List<Element>> link : links.entrySet()) {
            if (isCancelled(task)) {
                return false;
            }
            task.doProgressTextUpdate("Downloading " + (done + 1) + " of " + total);
            // The session cookie goes only to links on the page's own site.
            HttpURLConnection fileConnection = open(link.getKey(), sameSite(pageUrl, link.getKey()) ? cookie : null);
            try (InputStream in = fileConnection.getInputStream()) {
                filesFolder.mkdirs();
                // The running number prevents name clashes: two links ending in logo.png are saved
                // as 1_logo.png and 2_logo.png.
                String name = (done + 1) + "_" + fileName(link.getKey(), fileConnection.getContentType());
                write(new File(filesFolder, name), FileUtils.getBytesFromInputStream(in));
                for (Element element : link.getValue()) {
                    // The path is relative, so it resolves against index.html in the same folder.
                    element.attr(element.hasAttr("src") ? "src" : "href", LINKED_FILES + "/" + name);
                }
            } finally {
                fileConnection.disconnect();
            }
            done++;
            task.doProgress(done, total);
        }
        if (isCancelled(task)) {
            return false;
        }
        // With onlyCommonFiles, the linked files are saved and counted, but index.html is not
        // written.
        if (!onlyCommonFiles) {
            write(new File(folder, "index.html"), html.outerHtml().getBytes(StandardCharsets.UTF_8));
        }
        task.doProgress(total, total);
        return true;
    }

    /** Adds the folder to the item's record, creating the record on its first download. */
    private boolean saveRecord(Service service, CouchbaseHandler handler, String title, String url, String brand,
                               String contentType, String summary, String details, String id, String type,
                               String indexProcessType) {
        Document existing = handler.getDocumentIfExist(id, type);
        List<String> folders = new ArrayList<>();
        // The existing folder names are kept as strings. The brand is added once: ["A"] with brand
        // "B" becomes ["A","B"], and with brand "A" it stays ["A"].
        if (existing != null && existing.getProperty("folders") instanceof List) {
            for (Object folder : (List<?>) existing.getProperty("folders")) {
                folders.add(String.valueOf(folder));
            }
        }
        if (!folders.contains(brand)) {
            folders.add(brand);
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", id);
        properties.put("title", title);
        properties.put("accessURL", url);
        properties.put("contentType", contentType);
        properties.put("content", summary);
        properties.put("source", details);
        properties.put("folders", folders);
        properties.put("type", type);
        properties.put("indexProcessType", indexProcessType);
        // Every save sets downloadStatus to "1", both on create and on update.
        properties.put("downloadStatus", "1");
        if (existing != null) {
            return handler.updateDocument(existing, properties);
        }
        // No document is created when the database is not open.
        return handler.getCouchDBManager().getDatabase() != null
                && handler.createKCDocument(null, properties) != null;
    }

    private boolean isCancelled(DownloadService.DownloadHTMLAndGetLnksTask task) {
        return cancelled || task.isCancelled();
    }

    private static String absolute(Service service, String url) {
        // Other URLs are taken as relative to the server: "/kc/page" becomes base URL +
        // "/kc/page".
        if (url.startsWith("http")) {
            return url;
        }
        return CommonUtilities.getInstance().getBaseURL(service) + url;
    }

    /** Whether the link is on the page's host and not on a weaker scheme than the page. */
    private static boolean sameSite(String pageUrl, String link) {
        Uri page = Uri.parse(pageUrl);
        Uri file = Uri.parse(link);
        // Example: an https page and an http link on the same host give false. An http page and an
        // https link give true.
        return page.getHost() != null && page.getHost().equalsIgnoreCase(file.getHost())
                && ("https".equalsIgnoreCase(file.getScheme()) || !"https".equalsIgnoreCase(page.getScheme()));
    }

    private static HttpURLConnection open(String url, String cookie) throws IOException {
        // Only spaces are escaped; other characters are sent as given.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        // Waits 15 s to connect and 30 s per read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (cookie != null && !cookie.isEmpty()) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // getResponseCode sends the request. The body is read later by the caller.
        if (connection.getResponseCode() >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    /** The session cookie kept at login, without its "Cookie: " prefix. */
    private static String cookie(Service service) {
        String cookie = service.getSharedPreferences("USER_PREF", 0).getString("app_cookie", "");
        // "Cookie: " is eight characters long, so substring(8) leaves just the value.
        return cookie.startsWith("Cookie: ") ? cookie.substring(8) : cookie;
    }

    /** The last part of the URL's path, given the MIME type's extension when it has none. */
    private static String fileName(String url, String mimeType) {
        // Uri returns the segment decoded: ".../Guide%20v2.pdf" gives "Guide v2.pdf", which the
        // next step turns into "Guide_v2.pdf".
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "file";
        }
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        // The extension comes from FileUtils.getFileExtension and is added only to names without a
        // dot.
        if (!name.contains(".") && mimeType != null) {
            name += "." + FileUtils.getFileExtension(mimeType);
        }
        return name;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // FileOutputStream replaces any existing file, and try-with-resources closes the stream
        // even when the write fails.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
