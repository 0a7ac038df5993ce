package com.valrotra.speech_tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechToolModuleTest extends OverlayTestSupport {
    @Test
    public void opensWithTheTextOfItsType() throws Exception {
        String line = server.addLine("7", "开场白", "<p>大家好</p>").getString("id");
        server.putTemplate("t1", "<p>模板内容</p>");
        server.putTutorial("c1", "<p>教程内容</p>");
        open("7", "lines", line);
        assertEquals("大家好", text().trim());
    }
}
