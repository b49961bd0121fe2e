/*
 * These Robolectric tests drive the chat screen through AppDriver. Each test launches the app,
 * then feeds in a typed line, a heard line, a tap or a pull, and checks the rows, the spoken text
 * and MessageCache. row(0) is the newest row and row(1) the one before it, as the line-then-reply
 * assertions show. close finishes the driver, so every test must set driver, or close throws on
 * null.
 */
package com.pelledor.geshang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.speech.TtsPlayer;
import com.pelledor.geshang.storage.MessageCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.run.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppDriver driver;

    @After
    public void close() {
        driver.finish();
    }

    @Test
    public void typedLineGoesToTheBotAndItsReplyIsShownAndSpoken() {
        driver = AppDriver.launch();
        assertTrue(driver.screen() instanceof MainActivity);

        driver.type("讲个笑话");

        // Type -1 marks the user's own line and type 1 the bot's text reply, whose text must equal
        // what was spoken last.
        assertEquals(-1, AppDriver.row(1).getType());
        assertEquals("讲个笑话", AppDriver.row(1).getText());
        assertEquals(1, AppDriver.row(0).getType());
        assertEquals(AppDriver.row(0).getText(), AppDriver.lastSpoken());
        RecyclerView list = (RecyclerView) driver.screen().findViewById(R.id.message_list);
        // The adapter shows two items more than MessageCache holds.
        assertEquals(MessageCache.getMessages().size() + 2, list.getAdapter().getItemCount());
    }

    @Test
    public void microphoneSendsWhatTheRecognizerHears() {
        driver = AppDriver.launch();

        // say goes through the recognizer path, and the heard text ends up as the user's row just
        // as a typed line does.
        driver.say("讲个笑话");

        assertEquals("讲个笑话", AppDriver.row(1).getText());
        assertEquals(1, AppDriver.row(0).getType());
    }

    @Test
    public void refreshOfTipsWithRepeatsShowsTheTips() {
        // An empty chat shows the hints.
        MessageCache.clearMessages();
        driver = AppDriver.launch();
        // Seven tips with three repeats, set after launch so that the refresh reads them; seven
        // hint views are expected, so repeated tips are not merged.
        AppConfig.tips = Arrays.asList("讲个笑话", "讲个笑话", "讲个笑话", "北京天气", "北京天气", "今日新闻", "今日新闻");

        driver.tap("refresh");

        assertEquals(AppConfig.tips.size(), ((ViewGroup) driver.screen().findViewById(R.id.hint_list)).getChildCount());
    }

    @Test
    public void pullBringsBackRowsOfTheDatabaseAndTheCleanButtonEmptiesTheChat() {
        driver = AppDriver.launch();
        driver.type("讲个笑话");
        // Saved before the cache is cleared, so the pulled row can be checked against the one
        // stored in the database.
        String reply = AppDriver.row(0).getText();
        // The next run of the app starts with the rows in its database only.
        MessageCache.clearMessages();

        // Pulling the list puts the stored reply back as row 0 of the emptied cache.
        driver.pull("swipe_refresh_layout");
        assertEquals(reply, AppDriver.row(0).getText());

        // The menu button must empty both the cached rows and the database.
        driver.tap("menu_button");
        assertTrue(MessageCache.getMessages().isEmpty());
        assertEquals(0, MessageCache.countMessages());
    }

    @Test
    public void longMixedTextIsSpokenByTheBaiduEngineInWholeCharacters() {
        driver = AppDriver.launch();
        // One Latin letter, then two-byte characters: the 1024th GBK byte falls inside a character.
        StringBuilder line = new StringBuilder("a");
        // 1 + 600 × 2 = 1201 characters and 2401 GBK bytes; byte 1024 is the first byte of the
        // 512th two-byte character.
        for (int i = 0; i < 600; i++) {
            line.append("天气");
        }
        String text = line.toString();
        List<String> spoken = com.baidu.tts.client.SpeechSynthesizer.spoken;
        boolean[] done = {false};

        // before marks where this call's pieces start in the shared spoken list; the joined pieces
        // must equal the text exactly, with no character lost or doubled at a cut.
        int before = spoken.size();
        TtsPlayer.getInstance().speak(text, () -> done[0] = true);
        driver.settle();
        assertEquals(text, String.join("", spoken.subList(before, spoken.size())));
        // The callback given to speak must have run by the time settle returns.
        assertTrue(done[0]);

        // The same whole-text check for speakAndNotify, which takes no callback.
        before = spoken.size();
        TtsPlayer.getInstance().speakAndNotify(text, false);
        driver.settle();
        assertEquals(text, String.join("", spoken.subList(before, spoken.size())));
    }
}
