package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.EncodingUtil;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.host.AppStart;
import com.wellebex.update.GmuOfflinePackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rules the pack jobs rest on: version comparison, and a diff pack applied over the preset demo 1.0.0 (AES-wrapped
 * CRC32 of the zip, diff.zip merged, delFiles removed, file count and size checked, moved to stream/demo/<new>).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class PackRulesTest {

    @Test
    public void versionsAndDiffPatch() throws Exception {
        AppStart.follow(AppStart.launch(AppStart.launcherIntent()));

        // versions: by number per part, missing parts are 0, null is lowest
        assertEquals(1, BaseTool.compareVersion("1.10.0", "1.9.9"));
        assertEquals(0, BaseTool.compareVersion("2.0", "2.0.0"));
        assertEquals(-1, BaseTool.compareVersion(null, "1.0"));
        assertEquals(1, GmuOfflinePackManager.compareVersion("1.0.1", "1.0"));
        assertEquals(-1, GmuOfflinePackManager.compareVersion("1.2", "1.10"));

        // diff 1.0.0 -> 1.1.0: index.html changed, new.js added, app.js deleted
        File stream = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stream/demo");
        OfflineLocalCacheUtils.updateOfflineVersionCache("demo", "1.0.0");
        String index = "<html>demo 1.1.0</html>";
        String newJs = "var v = '1.1.0';";
        long size = index.length() + newJs.length();
        byte[] diff = zip(new String[]{"index.html", index, "new.js", newJs});
        String meta = "{\"delFiles\":[\"app.js\"],\"newFileCount\":2,\"newFileSize\":" + size + "}";
        byte[] pack = zip(new String[]{"diff.zip", null, "patchMetadata.json", meta}, diff);

        // CRC wrapped with another file id: refused, nothing merged
        File zip = write("demo-1.1.0.zip", pack);
        assertFalse(DiffManager.getInstance().diffAction("demo", "1.1.0", crcOf(pack, "other/id"), "pkg/demo/1.1.0", zip.getPath()));
        assertFalse(new File(stream, "1.1.0").exists());
        // metadata that does not match the merged files: refused
        byte[] badPack = zip(new String[]{"diff.zip", null, "patchMetadata.json", meta.replace(":2,", ":3,")}, diff);
        zip = write("demo-1.2.0.zip", badPack);
        assertFalse(DiffManager.getInstance().diffAction("demo", "1.2.0", crcOf(badPack, "pkg/demo/1.2.0"), "pkg/demo/1.2.0", zip.getPath()));
        assertFalse(new File(stream, "1.2.0").exists());

        zip = write("demo-1.1.0.zip", pack);
        assertTrue(DiffManager.getInstance().diffAction("demo", "1.1.0", crcOf(pack, "pkg/demo/1.1.0"), "pkg/demo/1.1.0", zip.getPath()));
        File merged = new File(stream, "1.1.0");
        assertEquals(index, new String(Files.readAllBytes(new File(merged, "index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals(newJs, new String(Files.readAllBytes(new File(merged, "new.js").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(merged, "app.js").exists());
        assertTrue(new File(stream, "1.0.0/app.js").exists());
        // copied without overlay (as the diff merge copies), a file already there is kept
        assertFalse(GmuUtils.copyFile(new File(merged, "new.js").getPath(), new File(merged, "index.html").getPath(), false));
        assertEquals(index, new String(Files.readAllBytes(new File(merged, "index.html").toPath()), StandardCharsets.UTF_8));
    }

    /** The server's CRC field: hex CRC32 of the zip, AES-encrypted with md5(FILEID + suffix) and sha256(appId)[0:16]. */
    private static String crcOf(byte[] pack, String fileId) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(pack);
        String key = EncodingUtil.md5(fileId.toUpperCase() + "KEY_SUFFIX_PLACEHOLDER");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AppConfig.sha(AppConfig.getAppId()).substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        return Base64Utils.encode(cipher.doFinal(Long.toHexString(crc.getValue()).toUpperCase().getBytes(StandardCharsets.UTF_8)));
    }

    /** name/content pairs; a null content takes the next raw entry. */
    private static byte[] zip(String[] entries, byte[]... raw) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int r = 0;
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1] != null ? entries[i + 1].getBytes(StandardCharsets.UTF_8) : raw[r++]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static File write(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lightstream/streamdiffzip/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }
}
