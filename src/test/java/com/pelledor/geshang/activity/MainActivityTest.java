package com.pelledor.geshang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.storage.MessageCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.run.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppDriver driver;

    @After
    public void close() {
        driver.finish();
    }

    private static Reply lastRow(int fromEnd) {
        List<Reply> rows = MessageCache.getMessages();
        return rows.get(rows.size() - 1 - fromEnd);
    }

    @Test
    public void typedLineGoesToTheBotAndItsReplyIsShownAndSpoken() {
        driver = AppDriver.launch();
        assertTrue(driver.screen() instanceof MainActivity);

        driver.type("讲个笑话");

        assertEquals(-1, lastRow(1).getType());
        assertEquals("讲个笑话", lastRow(1).getText());
        assertEquals(1, lastRow(0).getType());
        assertEquals(lastRow(0).getText(), SpeechSynthesizer.spoken.get(SpeechSynthesizer.spoken.size() - 1));
        RecyclerView list = (RecyclerView) driver.screen().findViewById(R.id.message_list);
        assertEquals(MessageCache.getMessages().size() + 2, list.getAdapter().getItemCount());
    }

    @Test
    public void microphoneSendsWhatTheRecognizerHears() {
        driver = AppDriver.launch();

        driver.say("讲个笑话");

        assertEquals("讲个笑话", lastRow(1).getText());
        assertEquals(1, lastRow(0).getType());
    }

    @Test
    public void pullBringsBackRowsOfTheDatabaseAndTheCleanButtonEmptiesTheChat() {
        driver = AppDriver.launch();
        driver.type("讲个笑话");
        String reply = lastRow(0).getText();
        // The next run of the app starts with the rows in its database only.
        MessageCache.clearMessages();

        driver.pull("swipe_refresh_layout");
        assertEquals(reply, lastRow(0).getText());

        driver.tap("menu_button");
        assertTrue(MessageCache.getMessages().isEmpty());
        assertEquals(0, MessageCache.countMessages());
    }
}
