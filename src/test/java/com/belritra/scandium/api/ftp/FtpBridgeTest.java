/*
 * Exercises the Native_Net_Ftp bridge of a task page against an embedded Apache FtpServer on
 * 127.0.0.1. The server serves a temporary folder to one user with write permission. setUp also
 * writes a 10-byte note.txt into the app's files directory as the upload source. The first test
 * runs immediate operations and then failure cases in order, and each step depends on the folder
 * state the step before it left. The second test queues a deferred upload and follows its state
 * changes and the worker's transitions.
 */
package com.belritra.scandium.api.ftp;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.javascript.NativeApi;
import com.belritra.scandium.net.TaskPage;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Native_Net_Ftp as a task's page calls it, against Apache FtpServer serving a folder on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FtpBridgeTest {

    private FtpServer server;
    private File root;
    private int port;
    private TaskPage page;
    private File filesDir;

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("ftp-root").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the operating system pick a free port; the port actually bound is read back
        // from the listener after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("clerk");
        user.setPassword("secret");
        user.setHomeDirectory(root.getAbsolutePath());
        // Write permission lets MKDIR, STORE, RENAME and DELETE change the served folder.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        // The user is saved into the factory's user manager, so a login with the credentials set
        // above is accepted.
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = ((Listener) factory.getListeners().get("default")).getPort();
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // "counted 12" is 10 bytes in UTF-8, which is the size that the STORE and LIST answers
        // below report.
        FileUtils.writeStringToFile(new File(filesDir, "note.txt"), "counted 12", StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() {
        // page stays null if a test fails before it creates one.
        if (page != null) {
            page.close();
        }
        server.stop();
        FileUtils.deleteQuietly(root);
        ErrorInfo.setLogLevel(1);
    }

    /**
     * Sends one request under a fresh success key built from System.nanoTime, so an answer from an
     * earlier call is never matched. The error key is the same name prefixed with e. It asserts
     * that the answer's files array has exactly one entry, prints the whole answer if it does not,
     * and returns that entry.
     */
    private JsonObject file(FtpBridge ftp, String options) throws Exception {
        String key = "s" + System.nanoTime();
        // The options use single-quoted object syntax with unquoted keys. This form passes the
        // host and the port separately, while the DELETE requests below put the port inside url.
        ftp.request(key, "e" + key, "{url:'ftp://127.0.0.1', port:" + port + ", username:'clerk', password:'secret', " + options + "}");
        JsonElement answer = page.await(key);
        assertEquals(answer.toString(), 1, answer.getAsJsonObject().getAsJsonArray("files").size());
        return answer.getAsJsonObject().getAsJsonArray("files").get(0).getAsJsonObject();
    }

    @Test
    public void requestRunsEachOperationOnTheServer() throws Exception {
        page = new TaskPage();
        FtpBridge ftp = page.bridge("Native_Net_Ftp");
        ((NativeApi) page.bridge("Native")).setInternalApiVersion(2);

        // MKDIR answers with the created entry, typed DIRECTORY; the nested MKDIR that follows
        // relies on /docs now existing.
        assertEquals("DIRECTORY", file(ftp, "type:'MKDIR', remoteFilePath:'/docs'").get("type").getAsString());
        file(ftp, "type:'MKDIR', remoteFilePath:'/docs/2024'");
        assertTrue(new File(root, "docs/2024").isDirectory());

        // The relative localFilePath resolves against the files directory, where setUp wrote
        // note.txt, as the content check shows.
        JsonObject stored = file(ftp, "type:'STORE', localFilePath:'note.txt', remoteFilePath:'/docs/2024/note.txt'");
        assertEquals(10, stored.get("size").getAsInt());
        assertEquals("counted 12", FileUtils.readFileToString(new File(root, "docs/2024/note.txt"), StandardCharsets.UTF_8));

        JsonObject listed = file(ftp, "type:'LIST', remoteFilePath:'/docs/2024'");
        assertEquals("note.txt FILE 10", listed.get("name").getAsString() + " " + listed.get("type").getAsString() + " " + listed.get("size").getAsInt());

        // newFileName is a bare name, so the file is renamed inside the same folder, as the check
        // for docs/2024/count.txt shows.
        file(ftp, "type:'RENAME', remoteFilePath:'/docs/2024/note.txt', newFileName:'count.txt'");
        assertTrue(new File(root, "docs/2024/count.txt").isFile());

        File copy = new File(filesDir, "copy.txt");
        // RETRIEVE takes an absolute local path and echoes it back as localPath.
        JsonObject retrieved = file(ftp, "type:'RETRIEVE', remoteFilePath:'/docs/2024/count.txt', localFilePath:'" + copy.getAbsolutePath() + "'");
        assertEquals(copy.getAbsolutePath(), retrieved.get("localPath").getAsString());
        assertEquals("counted 12", FileUtils.readFileToString(copy, StandardCharsets.UTF_8));

        // This url has no scheme, carries the port and a trailing slash, and has no separate port
        // field. Deleting the file first leaves docs/2024 empty before the folder itself is
        // deleted.
        ftp.request("deleted", "e", "{url:'127.0.0.1:" + port + "/', username:'clerk', password:'secret', type:'DELETE', remoteFilePath:'/docs/2024/count.txt'}");
        page.await("deleted");
        ftp.request("removed", "e", "{url:'127.0.0.1:" + port + "/', username:'clerk', password:'secret', type:'DELETE', remoteFilePath:'/docs/2024'}");
        page.await("removed");
        assertFalse(new File(root, "docs/2024").exists());

        // absent.txt was never written, so the upload fails and the error answer carries the code
        // of FTP_STORE_FAILED.
        ftp.request("s", "missing", "{url:'127.0.0.1', port:" + port + ", username:'clerk', password:'secret', type:'STORE', localFilePath:'absent.txt', remoteFilePath:'/absent.txt'}");
        assertEquals(ErrorInfo.ErrorCode.FTP_STORE_FAILED.getValue(), page.await("missing").getAsJsonObject().get("code").getAsInt());

        // A wrong password fails at login; additionalInfo holds the server's reply, which starts
        // with FTP status 530.
        ftp.request("s", "refused", "{url:'127.0.0.1', port:" + port + ", username:'clerk', password:'wrong', type:'LIST', remoteFilePath:'/'}");
        JsonObject refused = page.await("refused").getAsJsonObject();
        assertEquals(ErrorInfo.ErrorCode.FTP_LOGIN_FAILED.getValue(), refused.get("code").getAsInt());
        assertTrue(refused.get("additionalInfo").getAsString().startsWith("530"));
    }

    @Test
    public void deferredRequestIsStoredThenSent() throws Exception {
        page = new TaskPage(DeferredFtpService.class);
        FtpBridge ftp = page.bridge("Native_Net_Ftp");
        // Both listeners are added before the request, so no request state change or worker
        // transition is missed.
        ftp.addDeferredRequestsListener("deferredRequestStateChange", "changed");
        ftp.addDeferredRequestsListener("deferredRequestsWorkerStateChange", "worker");

        // deferred:true makes the request answer at once with a request record in state PENDING
        // that carries the tag, rather than with a file list.
        ftp.request("queued", "e", "{url:'127.0.0.1:" + port + "', username:'clerk', password:'secret', type:'STORE', localFilePath:'note.txt', remoteFilePath:'/note.txt', deferred:true, tag:'stock'}");
        JsonObject queued = page.await("queued").getAsJsonObject().getAsJsonObject("request");
        assertEquals("PENDING stock", queued.get("state").getAsString() + " " + queued.get("tag").getAsString());

        JsonObject change;
        // Events can arrive for states before COMPLETED, so the loop keeps reading until one
        // reports COMPLETED.
        do {
            change = page.await("changed").getAsJsonObject().getAsJsonObject("request");
        } while (!change.get("state").getAsString().equals("COMPLETED"));
        // The completed event refers to the queued request by the same id, and its response holds
        // a files array like the one an immediate STORE returns.
        assertEquals(queued.get("id"), change.get("id"));
        assertEquals("note.txt", change.getAsJsonObject("response").getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("counted 12", FileUtils.readFileToString(new File(root, "note.txt"), StandardCharsets.UTF_8));
        // The worker is expected to go from IDLE to WORKING and then back to IDLE for this single
        // request, in that order.
        assertEquals("{\"oldState\":\"IDLE\",\"newState\":\"WORKING\"}", page.await("worker").toString());
        assertEquals("{\"oldState\":\"WORKING\",\"newState\":\"IDLE\"}", page.await("worker").toString());
    }
}
