/*
 * Stores each response as a Properties file of status, message, content type, indexed header pairs
 * and timestamps, next to a raw body file. The last-modified time of the meta file is the recency
 * clock: get refreshes it and trim evicts the oldest first. get, put and remove synchronize on the
 * instance. The constructor compares a "version" file with the app version code and empties the
 * directory when they differ.
 */
package com.evmeto.sdk.net.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Responses kept on disk by key: "key.meta" (status, headers, time received) and "key.body". The
 * least recently used entries go when the directory passes maxBytes; a new app version starts
 * empty.
 */
class OfflineCache {
    /**
     * Bodies over 2 MiB (2,097,152 bytes) are not cached.
     */
    private static final long MAX_BODY_BYTES = 2 * 1024 * 1024;
    private final File dir;
    private final long maxBytes;

    OfflineCache(File dir, long maxBytes, int appVersionCode) {
        this.dir = dir;
        this.maxBytes = maxBytes;
        // The version file lives in the same directory, so its size counts toward the total in
        // trim.
        File version = new File(dir, "version");
        dir.mkdirs();
        Properties props = load(version);
        // A missing or unreadable version file loads as empty and never matches, so the directory
        // is wiped and the version is written again.
        if (!String.valueOf(appVersionCode).equals(props.getProperty("version"))) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            props.setProperty("version", String.valueOf(appVersionCode));
            store(props, version);
        }
    }

    synchronized Response get(String key, Request request) throws IOException {
        File meta = new File(dir, key + ".meta");
        File body = new File(dir, key + ".body");
        // Both files must exist; a lone meta or body counts as a miss and returns null.
        if (key == null || !meta.exists() || !body.exists()) {
            return null;
        }
        Properties props = load(meta);
        Headers.Builder headers = new Headers.Builder();
        // The header count and the indexed name.i and value.i entries mirror what put writes. A
        // meta file without code, sent or received makes the parse calls throw
        // NumberFormatException rather than IOException.
        int count = Integer.parseInt(props.getProperty("headers", "0"));
        for (int i = 0; i < count; i++) {
            headers.add(props.getProperty("name." + i), props.getProperty("value." + i));
        }
        byte[] bytes;
        try (InputStream in = new FileInputStream(body)) {
            bytes = readAll(in);
        }
        long now = System.currentTimeMillis();
        // Reading an entry marks it recently used, which moves it to the back of trim's eviction
        // order.
        meta.setLastModified(now);
        String contentType = props.getProperty("contentType");
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(Integer.parseInt(props.getProperty("code")))
                .message(props.getProperty("message", ""))
                .headers(headers.build())
                .body(ResponseBody.create(contentType == null ? null : MediaType.parse(contentType), bytes))
                .sentRequestAtMillis(Long.parseLong(props.getProperty("sent")))
                .receivedResponseAtMillis(Long.parseLong(props.getProperty("received")))
                .build();
    }

    synchronized void put(String key, Response response) throws IOException {
        if (key == null) {
            return;
        }
        // Peeking copies at most one byte over the limit without consuming the response, so the
        // caller can still read it. Example: a 3 MiB body peeks as 2 MiB + 1 byte, which is over
        // the limit, and nothing is stored.
        ResponseBody peeked = response.peekBody(MAX_BODY_BYTES + 1);
        if (peeked.contentLength() > MAX_BODY_BYTES) {
            return;
        }
        Properties props = new Properties();
        props.setProperty("code", String.valueOf(response.code()));
        props.setProperty("message", response.message());
        MediaType type = peeked.contentType();
        if (type != null) {
            props.setProperty("contentType", type.toString());
        }
        Headers headers = response.headers();
        props.setProperty("headers", String.valueOf(headers.size()));
        for (int i = 0; i < headers.size(); i++) {
            props.setProperty("name." + i, headers.name(i));
            props.setProperty("value." + i, headers.value(i));
        }
        props.setProperty("sent", String.valueOf(response.sentRequestAtMillis()));
        props.setProperty("received", String.valueOf(response.receivedResponseAtMillis()));
        // The body is written before the meta, so a meta that exists also has its body.
        try (OutputStream out = new FileOutputStream(new File(dir, key + ".body"))) {
            out.write(peeked.bytes());
        }
        File meta = new File(dir, key + ".meta");
        store(props, meta);
        // store deletes the file when writing fails, so a missing meta here means the write
        // failed; both files are removed before the error is thrown.
        if (!meta.exists()) {
            remove(key);
            throw new IOException("Could not write " + meta);
        }
        trim();
    }

    synchronized void remove(String key) {
        new File(dir, key + ".meta").delete();
        new File(dir, key + ".body").delete();
    }

    private void trim() {
        File[] metas = dir.listFiles((d, name) -> name.endsWith(".meta"));
        if (metas == null) {
            return;
        }
        long total = 0;
        for (File f : dir.listFiles()) {
            total += f.length();
        }
        Arrays.sort(metas, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        // Total covers every file in the directory. Entries go oldest first until it is at or
        // below maxBytes. Example: a limit of 10 MB, a total of 12 MB and an oldest pair of 3 MB
        // leave 9 MB after one removal.
        for (int i = 0; i < metas.length && total > maxBytes; i++) {
            // Strips the five characters of ".meta" to recover the key.
            String key = metas[i].getName().substring(0, metas[i].getName().length() - 5);
            File body = new File(dir, key + ".body");
            total -= metas[i].length() + body.length();
            remove(key);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads 8 KiB at a time until read returns -1 at end of stream.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Properties load(File file) {
        Properties props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException ignored) {
            }
        }
        return props;
    }

    private static void store(Properties props, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (IOException ignored) {
            // A partly written file is deleted, so a failed write shows up as a missing file.
            file.delete();
        }
    }
}
