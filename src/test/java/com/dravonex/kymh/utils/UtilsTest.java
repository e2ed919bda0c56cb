/*
 * Checks DecompressZip, the FileUtil readers and writers, and DeviceInfoUtil's version name under
 * Robolectric. The tests use temporary files that the TemporaryFolder rule removes after each
 * test.
 */
package com.dravonex.kymh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JS bundle's unzipper, the file readers and the app's version name. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Mixes non-ASCII and ASCII characters, so decoding with any charset other than UTF-8 would
     * break the equality checks.
     */
    private static final String TEXT = "挂号费 paid";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipMakesTheFoldersOfFilesThatHaveNoFolderEntry() throws Exception {
        File zip = tmp.newFile("assets.zip");
        // The zip holds only a file entry, with no entries for www/ or www/js/, so unzip has to
        // create those folders itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("www/js/app.js"));
            out.write(TEXT.getBytes(StandardCharsets.UTF_8));
        }
        File dest = tmp.newFolder("files");
        assertTrue(new DecompressZip(zip.getPath(), dest.getPath() + File.separator).unzip());
        assertEquals(TEXT, new String(Files.readAllBytes(new File(dest, "www/js/app.js").toPath()), StandardCharsets.UTF_8));
        // Nothing but the www folder was created in dest.
        assertEquals(1, dest.list().length);
    }

    @Test
    public void fileReadersDecodeUtf8() throws Exception {
        File file = tmp.newFile("note.txt");
        Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        assertEquals(TEXT, FileUtil.readStrFromFilePath(file.getPath()));

        Context context = RuntimeEnvironment.getApplication();
        // writeFileData and readFileData take a name and the Context rather than a path, unlike
        // readStrFromFilePath above.
        FileUtil.writeFileData("note.txt", TEXT, context);
        assertEquals(TEXT, FileUtil.readFileData("note.txt", context));
    }

    @Test
    public void appVersionNameIsThisApps() {
        assertEquals("1.0", new com.util.DeviceInfoUtil().getAppVersionName(RuntimeEnvironment.getApplication()));
    }
}
