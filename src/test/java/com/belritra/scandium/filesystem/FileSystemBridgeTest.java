package com.belritra.scandium.filesystem;

import com.belritra.scandium.ui2.TaskPage;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Native_FS as a task's page calls it. */
@RunWith(RobolectricTestRunner.class)
public class FileSystemBridgeTest {

    @After
    public void tearDown() {
        TaskPage.forget();
    }

    @Test
    public void writesTemporaryFilesInsideItsFolderOnly() throws Exception {
        TaskPage page = TaskPage.open();
        FileSystemBridge fs = page.bridge("Native_FS");
        File tmp = new File(page.activity.getFilesDir(), "tmpFiles");

        // Arguments are file name, content, success key and error key.
        fs.writeTemporaryFile("count.csv", "sku;qty\n4711;12", "written", "writeFailed");
        // The answer is JSON text, so the expected path is wrapped in quotes and any slash escaped
        // as \/ is turned back before comparing.
        assertEquals("\"file://" + new File(tmp, "count.csv").getAbsolutePath() + "\"", page.answer("written").replace("\\/", "/"));
        assertEquals("sku;qty\n4711;12", FileUtils.readFileToString(new File(tmp, "count.csv"), StandardCharsets.UTF_8));

        // Binary content comes as a JSON array of byte values; -1 checks that a negative value is
        // written as the signed byte -1.
        fs.writeTemporaryBinaryFile("scan.bin", "[72,105,-1]", "binary", "binaryFailed");
        assertEquals("\"file://" + new File(tmp, "scan.bin").getAbsolutePath() + "\"", page.answer("binary").replace("\\/", "/"));
        assertArrayEquals(new byte[] { 72, 105, -1 }, FileUtils.readFileToByteArray(new File(tmp, "scan.bin")));

        fs.writeTemporaryFile("../escape.txt", "x", "escaped", "refused");
        assertEquals("\"Invalid file name: ../escape.txt\"", page.answer("refused").replace("\\/", "/"));
        // The refused name would resolve to the files directory, one level above tmpFiles, so
        // nothing may appear there.
        assertFalse(new File(page.activity.getFilesDir(), "escape.txt").exists());

        // The files go when the task's screen goes.
        page.controller.pause().stop().destroy();
        // The check covers the whole tmpFiles folder, not only the two files written.
        assertFalse(tmp.exists());
    }
}
