/*
 * Loads courier label templates (CourierConfig JSON) from three sources and keeps a file cache in
 * a "templates" folder under the app's files directory. getConfig falls back through the sources,
 * and its server step also writes the cache. syncTemplates reconciles the whole cache against a
 * server manifest by MD5 hash: it downloads new or changed entries and deletes files the manifest
 * no longer lists. Each cache entry is named folder_filename.json, and every method that reads,
 * writes or deletes a single entry rebuilds that same name. Network work uses blocking OkHttp
 * calls, so fetchConfig, getConfig and syncTemplates must run off the main thread.
 */
package com.obvito.logimaster.data.repository;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.obvito.logimaster.data.model.CourierConfig;
import com.obvito.logimaster.data.model.TemplateInfo;
import com.obvito.logimaster.data.model.TemplateManifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Singleton
public class CourierConfigRepository {

    private static final String TEMPLATE_BASE_URL = "https://templates.example/";

    /**
     * Built-in template list. Arrays.asList makes it fixed-size, so adding or removing entries
     * throws.
     */
    public static final List<TemplateInfo> KNOWN_TEMPLATES = Arrays.asList(
        new TemplateInfo("LOGEN", "로젠택배", "로젠 5인치 송장", "Logen", "logen_5inch"),
        new TemplateInfo("HANJIN", "한진택배", "한진 5인치 송장", "Hanjin", "hanjin_5inch")
    );

    private final Gson gson;
    private final File cacheDir;
    private final Context context;
    private final OkHttpClient httpClient;

    @Inject
    public CourierConfigRepository(@ApplicationContext Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
        // The cache directory is created up front so later writes in saveToCache have a parent
        // folder. The result of mkdirs is not checked.
        this.cacheDir = new File(context.getFilesDir(), "templates");
        if (!cacheDir.exists()) cacheDir.mkdirs();
        this.gson = new Gson();
    }

    /**
     * 서버에서 최신 템플릿 JSON을 다운로드하여 캐시에 저장합니다.
     */
    public CourierConfig fetchConfig(String courierFolder, String filename) throws Exception {
        // The server path mirrors the assets layout: folder "Logen" with filename "logen_5inch"
        // requests templates/Logen/logen_5inch.json under the base URL.
        String url = TEMPLATE_BASE_URL + "templates/" + courierFolder + "/" + filename + ".json";
        Request request = new Request.Builder().url(url).build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx status becomes an exception carrying the status code. getConfig
                // catches it and returns null.
                throw new Exception("서버에서 템플릿을 받을 수 없습니다: " + response.code());
            }
            String json = response.body().string();
            // 캐시에 저장
            saveToCache(courierFolder + "_" + filename + ".json", json);
            return gson.fromJson(json, CourierConfig.class);
        }
    }

    /**
     * 로컬 캐시에 저장된 템플릿을 불러옵니다.
     */
    public CourierConfig loadFromCache(String courierFolder, String filename) {
        File file = new File(cacheDir, courierFolder + "_" + filename + ".json");
        // A missing file, or any read or parse failure, yields null, which getConfig treats as a
        // cache miss.
        if (!file.exists()) return null;
        try {
            String json = readFile(file);
            return gson.fromJson(json, CourierConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 캐시를 삭제합니다.
     */
    public void clearCache(String courierFolder, String filename) {
        File file = new File(cacheDir, courierFolder + "_" + filename + ".json");
        if (file.exists()) {
            // Only this one entry is removed, so the next getConfig for it falls through to assets
            // or the server.
            file.delete();
            Log.i("CourierConfigRepository", "캐시 삭제: " + file.getName());
        }
    }

    public void clearAllCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            // Every file in the cache directory is removed, not only .json entries. listFiles
            // returns null if the directory cannot be listed, and then nothing is deleted.
            for (File f : files) f.delete();
        }
        Log.i("CourierConfigRepository", "전체 템플릿 캐시 삭제 완료");
    }

    /**
     * 로컬 캐시 → assets → 서버 순서로 템플릿을 가져옵니다.
     * 캐시 우선 전략으로 네트워크 사용을 최소화합니다.
     */
    public CourierConfig getConfig(String courierFolder, String filename) {
        // 1) 로컬 캐시 확인
        CourierConfig cached = loadFromCache(courierFolder, filename);
        if (cached != null) {
            Log.i("CourierConfigRepository", "캐시에서 템플릿 로드: " + filename);
            return cached;
        }
        // 2) assets에서 로드
        try {
            // Reached only on a cache miss. An asset hit is returned directly and is not copied
            // into the cache.
            CourierConfig assetsConfig = loadFromAssets(courierFolder, filename);
            if (assetsConfig != null) {
                Log.i("CourierConfigRepository", "assets에서 템플릿 로드 성공: " + filename);
                return assetsConfig;
            }
        } catch (Exception e) {
            Log.w("CourierConfigRepository", "assets 템플릿 로드 실패: " + e.getMessage());
        }
        // 3) 서버에서 다운로드 (캐시에 저장됨)
        try {
            // Last resort. A network or HTTP failure returns null, so callers must handle a null
            // config.
            return fetchConfig(courierFolder, filename);
        } catch (Exception e) {
            Log.w("CourierConfigRepository", "서버 템플릿 다운로드 실패: " + e.getMessage());
            return null;
        }
    }

    // ── 매니페스트 동기화 ──────────────────────────────────

    private String calculateMD5(File file) {
        // Reads the file in 1 KB chunks, so the whole file is never held in memory for hashing.
        try (FileInputStream fis = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            byte[] hashBytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hashBytes) {
                // Each byte becomes two lowercase hex digits, giving a 32-character string for the
                // 16-byte MD5 digest.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // An empty result never matches a non-empty manifest hash, so a file that cannot be
            // hashed is downloaded again.
            return "";
        }
    }

    public void syncTemplates() throws Exception {
        String manifestUrl = "https://templates.example/downloads/templates/manifest.json";
        Request request = new Request.Builder().url(manifestUrl).build();
        
        TemplateManifest manifest;
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("서버 매니페스트 파일 로드 실패: " + response.code());
            }
            String json = response.body().string();
            manifest = gson.fromJson(json, TemplateManifest.class);
        }

        // A null parse result or a missing item list aborts before any cache file is touched, so a
        // bad manifest never reaches the cleanup step below.
        if (manifest == null || manifest.getItems() == null) {
            throw new Exception("매니페스트 데이터가 비어 있습니다.");
        }

        Set<String> validCacheFiles = new HashSet<>();

        for (TemplateManifest.TemplateItem item : manifest.getItems()) {
            String courierId = item.getCourierId();
            String courierFolder;
            // Only "HANJIN", in any letter case, maps to the Hanjin folder. Every other courier
            // ID, including an unknown one, is filed under Logen.
            if (courierId.equalsIgnoreCase("HANJIN")) {
                courierFolder = "Hanjin";
            } else {
                courierFolder = "Logen";
            }

            String filename = item.getName();
            // Strips a trailing ".json" of 5 characters in any case, so the cache name ends in
            // exactly one extension. "logen_5inch.JSON" becomes "logen_5inch", cached as
            // "Logen_logen_5inch.json".
            if (filename.toLowerCase().endsWith(".json")) {
                filename = filename.substring(0, filename.length() - 5);
            }

            String cacheFileName = courierFolder + "_" + filename + ".json";
            // The name is recorded before any download, so the cleanup step keeps an entry even
            // when its download fails.
            validCacheFiles.add(cacheFileName);
            File cacheFile = new File(cacheDir, cacheFileName);

            boolean needsUpdate = false;
            if (!cacheFile.exists()) {
                needsUpdate = true;
                Log.i("CourierConfigRepository", "새로운 템플릿 감지: " + cacheFileName);
            } else if (item.getHash() != null && !item.getHash().isEmpty()) {
                String localHash = calculateMD5(cacheFile);
                if (!localHash.equalsIgnoreCase(item.getHash())) {
                    needsUpdate = true;
                    Log.i("CourierConfigRepository", "해시 불일치로 업데이트 필요: " + cacheFileName
                            + " (로컬: " + localHash + ", 서버: " + item.getHash() + ")");
                }
            }

            if (needsUpdate) {
                // The download uses the item's own relative URL, not the name-derived path, but
                // the result is stored under the derived cache name.
                String downloadUrl = "https://templates.example/downloads/templates/" + item.getUrl();
                Request downloadRequest = new Request.Builder().url(downloadUrl).build();
                try (Response downloadResponse = httpClient.newCall(downloadRequest).execute()) {
                    if (downloadResponse.isSuccessful()) {
                        String templateJson = downloadResponse.body().string();
                        saveToCache(cacheFileName, templateJson);
                        Log.i("CourierConfigRepository", "템플릿 다운로드 및 캐시 완료: " + cacheFileName);
                    } else {
                        // A failed download is only logged. The loop moves on to the next item,
                        // and any older cached file stays in place.
                        Log.e("CourierConfigRepository", "템플릿 다운로드 실패: " + downloadUrl + " (" + downloadResponse.code() + ")");
                    }
                }
            }
        }

        // 로컬 캐시 내에서 서버 매니페스트에 없는 불필요한 파일 삭제
        File[] localFiles = cacheDir.listFiles();
        if (localFiles != null) {
            for (File file : localFiles) {
                // Only .json files that the manifest does not name are deleted. Directories and
                // other files are left, unlike in clearAllCache.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".json")) {
                    if (!validCacheFiles.contains(file.getName())) {
                        if (file.delete()) {
                            Log.i("CourierConfigRepository", "불필요한 캐시 파일 삭제 완료: " + file.getName());
                        } else {
                            Log.w("CourierConfigRepository", "불필요한 캐시 파일 삭제 실패: " + file.getName());
                        }
                    }
                }
            }
        }
    }

    public CourierConfig loadFromAssets(String courierFolder, String filename) throws Exception {
        // Uses the same relative path as the server download, resolved inside the app's assets. A
        // missing asset throws; getConfig logs that and then tries the server.
        String path = "templates/" + courierFolder + "/" + filename + ".json";
        try (InputStream is = context.getAssets().open(path);
             InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            return gson.fromJson(isr, CourierConfig.class);
        }
    }

    private void saveToCache(String fileName, String content) throws Exception {
        File file = new File(cacheDir, fileName);
        // Overwrites any existing entry. Writing and reading both use UTF-8, so non-ASCII text in
        // templates survives the round trip.
        try (FileOutputStream fos = new FileOutputStream(file);
             OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
            osw.write(content);
        }
    }

    private String readFile(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
            char[] buf = new char[1024];
            int len;
            while ((len = isr.read(buf)) != -1) sb.append(buf, 0, len);
        }
        return sb.toString();
    }
}
