package com.valrotra.speech_tool;

import android.widget.ListView;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the uni-app runtime's part once: imports a file, opens the overlay with the page's JSON,
 * and prints what the page heard and what the overlay shows. Run it with
 * mvn test -Dtest=SpeechToolExample [-Dexample.path=FILE -Dexample.memberId=1 -Dexample.type=lines -Dexample.linesId=1]
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechToolExample extends OverlayTestSupport {
    @Test
    public void run() throws Exception {
        server.putTemplate("1", "<p>这是模板的内容。</p>");
        server.putTutorial("1", "<p>点击播放，文字会自动滚动。</p>");
        String path = System.getProperty("example.path");
        if (path == null) {
            File file = File.createTempFile("演讲稿", ".txt");
            Files.write(file.toPath(), "各位好，今天我想讲讲坚持的意义。".getBytes(StandardCharsets.UTF_8));
            path = file.getPath();
        }
        String memberId = System.getProperty("example.memberId", "1");

        FileImportByFilePathModule importModule = new FileImportByFilePathModule();
        importModule.mUniSDKInstance = new UniSDKInstance(page);
        importModule.transFile(new JSONObject().put("path", path).put("memberId", memberId).toString(), callback);
        waitFor(() -> received.size() == 2);

        open(memberId, System.getProperty("example.type", "lines"), System.getProperty("example.linesId", "1"));
        System.out.println("page received: " + received);
        System.out.println("overlay text: " + text());

        // The panel's lines tab lists the member's lines, the imported file among them; a failed
        // import leaves the member with none.
        view(R.id.linear_set).performClick();
        view(R.id.linear_line).performClick();
        ListView list = view(R.id.id_list_view);
        waitFor(() -> !received.contains("success")
                || list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            System.out.println("list row: " + ((JSONObject) list.getItemAtPosition(i)).getString("title"));
        }
    }
}
