/*
 * Calls FileImportByFilePathModule.transFile as the page does and checks what it reports through
 * the shared callback: "open" first, then "success" or "fail". The tests check four things. The
 * imported text becomes the member's first line on the local BackendServer. A failed import does
 * not disturb the reply to the next request. A server error, an unreachable port or a missing
 * "path" each end in "fail". A context that is not an Activity gets no reply at all.
 */
package com.valrotra.speech_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrotra.speech_tool.backend.BackendServer;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileImportByFilePathModuleTest extends OverlayTestSupport {
    /**
     * context is taken as an Object so that a test can pass either the page Activity or the
     * Application.
     */
    private void transFile(Object context, JSONObject params) {
        FileImportByFilePathModule module = new FileImportByFilePathModule();
        module.mUniSDKInstance = new UniSDKInstance((android.content.Context) context);
        module.transFile(params.toString(), callback);
    }

    @Test
    public void importedFileBecomesOneOfTheMembersLines() throws Exception {
        File file = File.createTempFile("演讲稿", ".txt");
        Files.write(file.toPath(), "今天的演讲".getBytes(StandardCharsets.UTF_8));
        transFile(page, new JSONObject().put("path", file.getPath()).put("memberId", "7"));
        // "open" is asserted before any waiting, so it arrives synchronously inside transFile; the
        // outcome comes later, once OkHttp replies.
        assertEquals(Arrays.asList("open"), received);
        waitFor(() -> received.size() == 2);
        assertEquals(Arrays.asList("open", "success"), received);

        // Reads back member 7's first page of 10 lines; row 0 is the import, titled with the temp
        // file's name, which includes the random part createTempFile adds.
        Request request = new Request.Builder().url(Constants.REQUEST_URL
                + "/client/linesContentInfo/getContentListForAPP?memberId=7&currentPage=1&pageSize=10").build();
        try (Response response = HttpUtils.client.newCall(request).execute()) {
            JSONObject row = new JSONObject(response.body().string()).getJSONObject("result")
                    .getJSONArray("rows").getJSONObject(0);
            assertEquals(file.getName(), row.getString("title"));
            assertEquals("今天的演讲", row.getString("contentHtml"));
        }
    }

    @Test
    public void missingFileFailsAndLeavesTheNextRequestItsOwnReply() throws Exception {
        // A missing file gives "fail". The member 8 lookup that follows must still get member 8's
        // own reply through the shared client.
        transFile(page, new JSONObject().put("path", new File("no-such-file.txt").getAbsolutePath()).put("memberId", "8"));
        waitFor(() -> received.size() == 2);
        assertEquals(Arrays.asList("open", "fail"), received);

        Request request = new Request.Builder().url(Constants.REQUEST_URL + "/memberInfo/getMemberInfoForAPP/8").build();
        try (Response response = HttpUtils.client.newCall(request).execute()) {
            assertEquals("8", new JSONObject(response.body().string()).getJSONObject("result").getString("id"));
        }
    }

    @Test
    public void failuresAndBadCallsReportOnlyWhatTheyReached() throws Exception {
        File file = File.createTempFile("speech", ".txt");
        // Port 0 lets the server take any free port; super.serve still handles the request, but
        // every reply is replaced with a 500 and an empty body.
        BackendServer failing = new BackendServer(0) {
            @Override
            public Response serve(IHTTPSession session) {
                super.serve(session);
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "");
            }
        };
        failing.start();
        // REQUEST_URL is static; startBackendAndPage sets it again before each test.
        Constants.REQUEST_URL = failing.url();
        transFile(page, new JSONObject().put("path", file.getPath()).put("memberId", "7"));
        waitFor(() -> received.size() == 2);
        failing.stop();
        assertEquals(Arrays.asList("open", "fail"), received);

        received.clear();
        unreachableServer();
        transFile(page, new JSONObject().put("path", file.getPath()).put("memberId", "7"));
        waitFor(() -> received.size() == 2);
        assertEquals(Arrays.asList("open", "fail"), received);

        received.clear();
        // With no "path", both "open" and "fail" are already present without any waiting.
        transFile(page, new JSONObject().put("memberId", "7"));
        assertEquals(Arrays.asList("open", "fail"), received);

        received.clear();
        // With the Application as context, nothing is reported. The sleep and the single idle pass
        // let any late reply and its posted callback arrive before the list is checked for being
        // empty.
        transFile(RuntimeEnvironment.getApplication(), new JSONObject().put("path", file.getPath()).put("memberId", "7"));
        Thread.sleep(200);
        waitFor(() -> true);
        assertTrue(received.isEmpty());
    }
}
