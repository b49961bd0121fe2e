/*
 * Checks music, children's song and radio replies: what is spoken, the chat card shown, and which
 * media URL PlaybackController plays. It also checks the list screens and voice commands that
 * steer playback. media maps a file name to its served URL, cardText reads the newest card holding
 * a view, and listRow skips a list's first child. The synthesizer's start code is static and one
 * test changes it, so close resets it before finishing the driver.
 */
package com.pelledor.geshang.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeechSynthesizer;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.FMListActivity;
import com.pelledor.geshang.activity.MusicListActivity;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.storage.MessageCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.run.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AppDriver driver;

    @After
    public void close() {
        // Without this reset, a later test in the same run would start with a synthesizer that
        // fails to speak.
        SpeechSynthesizer.startCode = ErrorCode.SUCCESS;
        driver.finish();
    }

    /** The stand-in's media URL of that file. */
    private static String media(String file) {
        for (String url : standin.server.StandInServer.mediaUrls()) {
            // For example, "qingtian" matches a URL ending in "/qingtian.wav"; a file with no
            // matching URL fails the test with its name.
            if (url.endsWith("/" + file + ".wav")) return url;
        }
        throw new AssertionError(file);
    }

    /** The text of that view in the newest chat card holding one. */
    private String cardText(int id) {
        RecyclerView list = (RecyclerView) driver.screen().findViewById(R.id.message_list);
        // Scans from the last laid-out child backwards, so the newest card with the view wins;
        // some shown card must hold one.
        for (int i = list.getChildCount() - 1; ; i--) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) return ((TextView) view).getText().toString();
        }
    }

    /** Row i (from 0) of a list screen; child 0 is the border row. */
    private View listRow(int listId, int i) {
        return ((RecyclerView) driver.screen().findViewById(listId)).getChildAt(i + 1);
    }

    @Test
    public void musicReplyIsSpokenShowsItsSongAndPlaysItAndTheCardPausesAndResumes() {
        driver = AppDriver.launch();

        driver.type("播放晴天");

        assertEquals(12, AppDriver.row(0).getType());
        // The reply's song and artist are both spoken and shown on the card, whose hint for a
        // single song reads "点击播放".
        assertEquals("即将为您播放周杰伦的晴天", AppDriver.lastSpoken());
        assertEquals("晴天", cardText(R.id.song_name));
        assertEquals("周杰伦", cardText(R.id.artist));
        assertEquals("点击播放", cardText(R.id.tv_to_more));
        assertTrue(PlaybackController.isPlayingUrl(media("qingtian")));
        // The same card toggles playback: the first tap pauses and the second resumes the same
        // URL.
        driver.tap("rl_music#-1");
        assertFalse(PlaybackController.isPlayingUrl(media("qingtian")));
        driver.tap("rl_music#-1");
        assertTrue(PlaybackController.isPlayingUrl(media("qingtian")));
    }

    @Test
    public void aSongStillPlaysWhenTheSynthesizerCannotStartSpeaking() {
        driver = AppDriver.launch();
        // 20999 is a start code other than SUCCESS, so playback must not depend on speech
        // starting.
        SpeechSynthesizer.startCode = 20999;

        driver.type("播放晴天");

        assertEquals(12, AppDriver.row(0).getType());
        assertTrue(PlaybackController.isPlayingUrl(media("qingtian")));
    }

    @Test
    public void aSongNeitherOnThePhoneNorInTheReplyIsReportedNotFound() {
        driver = AppDriver.launch();

        driver.type("播放稻香");

        // A song that the phone lacks and the reply gives no URL for is answered with a plain text
        // row of type 1.
        assertEquals(1, AppDriver.row(0).getType());
        assertEquals("很抱歉,暂时找不到这首歌曲，换一个试试吧", AppDriver.row(0).getText());
    }

    @Test
    public void musicListPlaysPausesAndResumesARowAndShowsItsBarsAndProgress() {
        driver = AppDriver.launch();
        driver.type("播放音乐");
        assertEquals("查看更多", cardText(R.id.tv_to_more));

        driver.tap("rl_music#-1");
        assertTrue(driver.screen() instanceof MusicListActivity);
        // The count is the five songs plus two rows that are not songs, one of them the border
        // row.
        assertEquals(5 + 2, ((RecyclerView) driver.screen().findViewById(R.id.rv_music)).getAdapter().getItemCount());

        driver.tapText("七里香");
        View row = listRow(R.id.rv_music, 1);
        assertTrue(PlaybackController.isPlayingUrl(media("qilixiang")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.mlv_music).getVisibility());
        // The pattern accepts 00:01 to 00:09 played of a three-minute track, so playback has
        // started and is still early.
        assertTrue(((TextView) row.findViewById(R.id.tv_progress)).getText().toString().matches("00:0[1-9] / 03:00"));
        driver.tapText("七里香");
        assertFalse(PlaybackController.isPlayingUrl(media("qilixiang")));
        assertEquals(View.GONE, row.findViewById(R.id.mlv_music).getVisibility());
        driver.tapText("七里香");
        assertTrue(PlaybackController.isPlayingUrl(media("qilixiang")));
    }

    @Test
    public void musicReplyWithAnEmptySongListStillShowsItsCard() throws JSONException {
        driver = AppDriver.launch();

        // A type 12 reply with an empty song_list, added straight to the cache; settle binds its
        // card.
        MessageCache.addMessage(new Reply(12, "", new JSONObject().put("song_list", new JSONArray())), "");
        driver.settle();

        assertEquals("点击播放", cardText(R.id.tv_to_more));
    }

    @Test
    public void childSongsPlayTheFirstAndTheirListShowsThem() {
        driver = AppDriver.launch();
        driver.type("播放音乐");
        // This is typed after a general music reply, so the list opened must be the newer,
        // child-song one: three songs, with the second one checked by name.
        driver.type("播放儿歌");

        assertEquals(23, AppDriver.row(0).getType());
        assertTrue(PlaybackController.isPlayingUrl(media("xiaoxingxing")));
        driver.tap("rl_music#-1");

        assertTrue(driver.screen() instanceof MusicListActivity);
        assertEquals("两只老虎", ((TextView) listRow(R.id.rv_music, 1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(3 + 2, ((RecyclerView) driver.screen().findViewById(R.id.rv_music)).getAdapter().getItemCount());
    }

    @Test
    public void radioIsSpokenThenPlaysAndItsListShowsTracksToPlayAndPause() {
        driver = AppDriver.launch();

        driver.type("我想听电台");

        assertEquals(19, AppDriver.row(0).getType());
        assertEquals(AppDriver.row(0).getText(), AppDriver.lastSpoken());
        assertEquals("今日要闻", cardText(R.id.song_name));
        assertEquals("【新闻早班车】", cardText(R.id.artist));
        assertTrue(PlaybackController.isPlayingUrl(media("fm-news")));

        driver.tap("rl_fm#-1");
        assertTrue(driver.screen() instanceof FMListActivity);
        View row = listRow(R.id.rv_fm, 1);
        assertEquals("【音乐下午茶】经典老歌回顾", ((TextView) row.findViewById(R.id.tv_fm_album)).getText().toString());
        // The radio list row shows its album, play count and time as text.
        assertEquals("88321", ((TextView) row.findViewById(R.id.tv_fm_playnumber)).getText().toString());
        assertEquals("2024-02", ((TextView) row.findViewById(R.id.tv_fm_playtime)).getText().toString());
        driver.tapText("音乐下午茶");
        assertTrue(PlaybackController.isPlayingUrl(media("fm-music")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.mlv_fm).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tv_fm_progress)).getText().toString().matches("00:0[1-9] / 03:00"));
        driver.tapText("音乐下午茶");
        assertFalse(PlaybackController.isPlayingUrl(media("fm-music")));
    }

    @Test
    public void voiceControlsPlaybackOverTheCurrentList() {
        driver = AppDriver.launch();
        driver.type("我想听电台");
        driver.tap("rl_fm#-1");
        // Opening and leaving the radio list makes it the list that voice commands move over. Next
        // from news gives music, and two previous steps from music go to news and then wrap round
        // to story.
        driver.back();

        driver.type("下一首");
        assertTrue(PlaybackController.isPlayingUrl(media("fm-music")));
        driver.type("上一首");
        driver.type("上一首");
        assertTrue(PlaybackController.isPlayingUrl(media("fm-story")));
        driver.type("暂停");
        assertFalse(PlaybackController.isPlaying());
        driver.type("继续");
        assertTrue(PlaybackController.isPlayingUrl(media("fm-story")));
        int before = PlaybackController.getPositionOf(media("fm-story"));
        driver.type("重播");
        // Replay restarts the track, so its position falls below the one read before.
        assertTrue(PlaybackController.getPositionOf(media("fm-story")) < before);
        driver.type("停止");
        assertFalse(PlaybackController.isPlaying());
        driver.type("下一首");
        // With nothing playing, next is answered with a text row instead of starting playback.
        assertEquals("当前没有正在播放的音频", AppDriver.row(0).getText());
    }

    @Test
    public void aPausedRadioStoppedByVoicePlaysAgainWhenAskedFor() {
        driver = AppDriver.launch();
        driver.type("我想听电台");
        driver.type("暂停");
        // Stop after pause leaves nothing to resume, and asking for the radio again starts it from
        // news.
        driver.type("停止");

        driver.type("我想听电台");
        assertTrue(PlaybackController.isPlayingUrl(media("fm-news")));
    }

    @Test
    public void whenPlaybackEndsTheNextItemOfTheListPlays() {
        driver = AppDriver.launch();
        driver.type("我想听电台");
        driver.tap("rl_fm#-1");
        driver.tapText("故事会");

        // Once the story track runs out, play moves on to news. Story is the item before news, as
        // the voice test showed, so play wraps from the end of the list to its start.
        driver.waitFor(180);

        assertTrue(PlaybackController.isPlayingUrl(media("fm-news")));
    }
}
