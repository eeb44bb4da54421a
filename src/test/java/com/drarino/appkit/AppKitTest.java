/*
 * Tests the kit end to end against a local AppKitServer that serves a kconf stream and a plaset
 * stream, then checks its matcher, event queue and local storage directly. start publishes both
 * streams and points the production environment at the server. It then resets the device id, sets
 * a consumer, starts the kit on a Robolectric activity and waits until both streams are cached in
 * local storage. stop ends the kit and closes the server. Private fields are reached through
 * field, and await pumps the main looper for about ten seconds at most before asserting.
 */
package com.drarino.appkit;

import static com.drarino.appkit.EmLocalStorage.EmKeyValueKey.CACHED_KCONF_STREAM;
import static com.drarino.appkit.EmLocalStorage.EmKeyValueKey.CACHED_PLACET_STREAM;
import static com.drarino.appkit.EmLocalStorage.EmKeyValueKey.DRARINO_GENERATED_DEVICE_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.drarino.appkit.enums.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.servers.appkit.AppKitServer;

/** The kit's jobs against the server stand-in (each test reads as an example), then its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AppKitTest {
    /**
     * The config holds one banned word and a language model whose only pattern, p1, has a nocase
     * condition on the text pizza.
     */
    static final String KCONF = """
        {"ttp":1200,"config":{"con_rules":{"banned_words":["damn"]},"dip":{"lm":{"id":"lm1","categories":[{"id":"food",
         "elements":[{"id":"pizza","patterns":[{"id":"p1","conditions":[{"type":"nocase","params":{"text":"pizza"}}]}]}]}]}}}}""";
    /**
     * tr1, tr3 and tr4 lead to xp1 and its content piz001, and tr2 leads to xp2 with content
     * cof001 and an ad entry; each row under objs follows its table's #header column order.
     */
    static final String PLASET = """
        {"ttp":1200,"plaset":{"id":"pl1","gps_id":"gp1",
         "trigset":{"tr1":[["xp1","90",null]],"tr2":[["xp2","80","tx9"]],"tr3":[["xp1","70",null]],"tr4":[["xp1","60",null]]},
         "objs":{"trs":{"#header":["te","ty"],"tr1":["itpizza|slice","t"],"tr2":["itcoffee~eu+2615","t"],
                        "tr3":["itpizza slice","t"],"tr4":["itsoup&&tt25:25","t"]},
          "xps":{"#header":["cg","cos","ad"],"xp1":["cg1",["piz001"],null],"xp2":["cg2",["cof001"],"ad1"]},
          "cos":{"#header":["ct","ras"],"piz001":["emo",["ra1","ra2"]],"cof001":["sti",["ra3"]]},
          "ras":{"#header":["rf","re","rm"],"ra1":["full","png","1,2,3"],"ra2":["thumb","gif","1"],"ra3":["full","png","1"]},
          "ads":{"#header":["av","ca"],"ad1":["adv1","cmp1"]}}}}""";

    AppKitServer server;
    ActivityController<Activity> activity;
    EmKit kit = EmKit.getInstance();
    EmLocalStorage storage;

    @Before
    public void start() throws Exception {
        server = AppKitServer.start();
        server.publish("kconf", "kconf-reset", KCONF);
        server.publish("plaset2b", "plaset-reset", PLASET);
        EmKitEnvironment.Production.setApiUrl(server.url());
        EmKitEnvironment.Production.setCdnUrl(server.cdnUrl());
        activity = Robolectric.buildActivity(Activity.class).setup();
        kit.getIdentity().setDrarinoGeneratedDeviceID(null); // as in a new process
        kit.setConsumer(new EmConsumer(30, EmGender.Female));
        kit.start(activity.get(), "kit-1");
        // The storage is a private field of the service, so it is read by reflection in order to
        // wait on the cached streams and inspect them.
        storage = (EmLocalStorage) field(kit.getService(), "_localStorage");
        await(() -> storage.getValue(CACHED_KCONF_STREAM) != null && storage.getValue(CACHED_PLACET_STREAM) != null);
    }

    @After
    public void stop() {
        kit.stop();
        server.close();
    }

    @Test
    public void syncPullsStreamsIntoDrarinoDbAndUsesThemOffline() throws Exception {
        await(() -> server.events("devapp", "app-activate").size() == 1);
        Map<String, Object> activate = server.events("devapp", "app-activate").get(0);
        assertEquals(kit.getIdentity().getDrarinoGeneratedDeviceID(), activate.get("_device"));
        // The consumer set in start, aged 30, is reported in the bucket 25-34.
        assertEquals("25-34", activate.get("ag"));
        // Pausing and stopping ends the session and starting again opens another, so the second
        // activate carries a different ss value.
        activity.pause().stop().start(); // background, then foreground: a new session
        await(() -> server.events("devapp", "app-deactivate").size() == 1 && server.events("devapp", "app-activate").size() == 2);
        assertNotEquals(activate.get("ss"), server.events("devapp", "app-activate").get(1).get("ss"));
        // Nothing answers at port 1, so pl1 after the restart must come from the stream cached
        // earlier.
        EmKitEnvironment.Production.setApiUrl("http://localhost:1");
        kit.start(activity.get(), "kit-1");
        await(() -> kit.getService().getPlasetData() != null);
        assertEquals("pl1", kit.getService().getPlasetData().plasetID);
    }

    @Test
    public void openAndCloseExperience() throws Exception {
        EmExperience experience = kit.createExperience(EmExperienceType.ContentWindow);
        experience.setContentType(EmContentType.Drarino);
        experience.openExperience();
        experience.closeExperience();
        // flush drains the event threads and backgrounds the app, which sends the queued exp-open
        // and exp-close events.
        flush();
        await(() -> server.events("devapp", "exp-close").size() == 1);
        Map<String, Object> open = server.events("devapp", "exp-open").get(0);
        assertEquals(experience.getExperienceID(), open.get("ex"));
        assertEquals("emo", open.get("ct"));
    }

    @Test
    public void textChangeMatchesTriggers() throws Exception {
        // "Pizza & coffee " is 15 characters long, so position 15 lands on the cup emoji token
        // below.
        EmModel model = type("Pizza & coffee \u2615");
        assertEquals(2, model.getMatches().size());
        EmAnalyzerToken cup = model.getTokenForPosition(15);
        assertEquals(EmTriggerType.Emoji, cup.getTriggerType());
        EmContent coffee = model.getContentForToken(cup).get(0);
        assertEquals("cof001", coffee.getContentID());
        assertTrue(coffee.isBranded());
    }

    @Test
    public void contentEventsAndAssets() throws Exception {
        EmContent pizza = type("pizza").getMatches().get(0).getContents().get(0);
        EmChat chat = new EmChat("chat-1", 2);
        View view = new View(activity.get());
        pizza.contentAppeared(chat, view);
        // contentAppeared runs twice for the same view before it disappears, yet only one con-view
        // event is expected, so a repeat while shown is not counted again.
        pizza.contentAppeared(chat, view);
        pizza.contentDisappeared(view);
        pizza.contentSelected(chat);
        pizza.contentShared(chat, 7);
        String url = pizza.getAsset(EmAssetFormat.Full, EmAssetType.PNG).getAssetUrl();
        // With the xhdpi qualifier from the Config annotation, the asset name carries @2x, and the
        // URL ends in a ma query parameter.
        assertTrue(url, url.startsWith(server.cdnUrl() + "piz/piz001-full@2x.png?ma="));
        // The asset is published only now and then fetched through the URL, showing that the URL
        // resolves to the server's CDN path.
        server.putAsset("piz001-full@2x.png", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, new URL(url).openStream().readAllBytes());
        flush();
        await(() -> server.events("devapp", "con-share").size() == 1);
        assertEquals(1, server.events("devapp", "con-view").size());
        assertEquals("piz001", server.events("devapp", "con-select").get(0).get("co"));
        assertEquals("chat-1", server.events("devapp", "con-share").get(0).get("ch"));
    }

    @Test
    public void chatsCountMessagesTagThemAndReportReceivedContent() throws Exception {
        EmChat chat = new EmChat("chat-1", 2);
        kit.logEvent(new EmMessageSendEvent("Pizza tonight?", chat));
        // Of these two receive events for piz001, only one is expected to reach con-receive.
        kit.logEvent(new EmContentRecieveEvent(chat, server.cdnUrl() + "piz/piz001-full.png?env=PROD&end=", null));
        kit.logEvent(new EmContentRecieveEvent(chat, server.cdnUrl() + "piz/piz001-thumb.gif?env=QA&end=", null));
        flush();
        await(() -> server.events("klog", "lm-tag").size() == 1 && server.events("devapp", "message-send").size() == 1
                && !server.events("devapp", "con-receive").isEmpty());
        // mc is the string 1 after one sent message, and the pizza text yields one lm-tag on the
        // klog stream naming pattern p1.
        assertEquals("1", server.events("devapp", "message-send").get(0).get("mc"));
        assertEquals("p1", server.events("klog", "lm-tag").get(0).get("pa"));
        assertEquals(1, server.events("devapp", "con-receive").size());
    }

    @Test
    public void triggersMatchWholeWordsInTheirTimeAndTheLongestTokenWins() {
        EmExperience experience = kit.createExperience(EmExperienceType.FilterTray);
        // Neither PIZZAS, which is not pizza as a whole word, nor soup yields a match here.
        assertFalse(match(experience, "PIZZAS for soup").hasMatches());
        EmModel model = match(experience, "a Pizza slice!");
        assertEquals(1, model.getMatches().size());
        assertEquals("tr3", model.getMatches().get(0).getTriggerID());
        // "Pizza slice" as one 11-character token wins over "Pizza" alone, so only tr3 matches.
        assertEquals(11, model.getAnalyzerTokens().get(0).getLength());
    }

    @Test
    public void bannedWordsAndTypeFiltersNarrowTheMatches() {
        EmExperience experience = kit.createExperience(EmExperienceType.FilterTray);
        assertFalse(match(experience, "damn coffee").hasMatches());
        assertTrue(match(experience, "damn pizza").hasMatches());
        // Filtering to stickers keeps only coffee, whose content cof001 has type sti in the
        // plaset.
        experience.setContentType(EmContentType.Sticker);
        List<EmMatch> matches = match(experience, "pizza coffee").getMatches();
        assertEquals("cof001", matches.get(0).getContents().get(0).getContentID());
        assertEquals(1, matches.size());
        experience.setContentType(null);
        // Clearing the content type and filtering to emoji triggers leaves only the cup token out
        // of the three words.
        experience.setTriggerType(EmTriggerType.Emoji);
        List<EmAnalyzerToken> tokens = match(experience, "coffee \u2615 pizza").getAnalyzerTokens();
        assertEquals("\u2615", tokens.get(0).getLabel());
        assertEquals(1, tokens.size());
    }

    @Test(timeout = 10_000)
    public void emojiTriggerWithoutItsPrefixMatchesNothing() {
        // "2615" lacks the "u+" of an emoji code, so it converts to no text
        assertTrue(new EmService.PlasetTriggerInputDrarino("2615", "tr9").getMatchingTokensForText("coffee").isEmpty());
    }

    @Test
    public void queueKeepsStreamsApartAndDropsRepeats() {
        // Delayed events are kept per stream: the same object queued twice counts once, and two
        // receive events whose URLs differ only in letter case also count once.
        EmEventProcessQueue queue = new EmEventProcessQueue();
        EmEvent deactivate = new EmAppDeactivateEvent("s1");
        EmEvent tag = new EmLanguageModuleTagEvent("m", "c", "p", "e", "k");
        queue.queueDelayedEvent(deactivate);
        queue.queueDelayedEvent(deactivate);
        queue.queueDelayedEvent(tag);
        queue.queueDelayedEvent(new EmContentRecieveEvent(null, "a.png?env=PROD", null));
        queue.queueDelayedEvent(new EmContentRecieveEvent(null, "A.PNG?env=prod", null));
        // DEV_APP holds the deactivate event and one receive event, two in all, and reading a
        // stream empties it.
        assertEquals(List.of(tag), queue.getAndClearedDelayedEvents(EmStream.EmStreamType.K_LOG));
        List<EmEvent> devApp = queue.getAndClearedDelayedEvents(EmStream.EmStreamType.DEV_APP);
        assertEquals(2, devApp.size());
        assertTrue(queue.getAndClearedDelayedEvents(EmStream.EmStreamType.DEV_APP).isEmpty());
        // Events marked successful are not queued again until they fall out of the last 100 kept.
        queue.addSuccessfulEvents(devApp);
        queue.queueDelayedEvent(deactivate);
        assertTrue(queue.getAndClearedDelayedEvents(EmStream.EmStreamType.DEV_APP).isEmpty());
        List<EmEvent> more = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            more.add(new EmAppDeactivateEvent("s" + i));
        }
        queue.addSuccessfulEvents(more); // the oldest (deactivate) drops out of the 100 kept
        queue.queueDelayedEvent(deactivate);
        queue.queueDelayedEvent(more.get(99));
        // more.get(99) is still among the kept 100 and is dropped, while deactivate was pushed out
        // and is queued again.
        assertEquals(List.of(deactivate), queue.getAndClearedDelayedEvents(EmStream.EmStreamType.DEV_APP));
    }

    @Test
    public void drarinoDbKeepsOneValuePerKeyAndTheDeviceId() throws Exception {
        String deviceID = storage.getValue(DRARINO_GENERATED_DEVICE_ID);
        assertEquals(deviceID, kit.getIdentity().getDrarinoGeneratedDeviceID());
        storage.setValue(CACHED_KCONF_STREAM, "b");
        assertEquals("b", storage.getValue(CACHED_KCONF_STREAM));
        EmLocalStorage.DrarinoDbHelper helper = (EmLocalStorage.DrarinoDbHelper) field(storage, "_dbHelper");
        // Upgrading the database from version 1 to 2 clears the stored values, so the cached kconf
        // then reads null.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertNull(storage.getValue(CACHED_KCONF_STREAM));
        kit.getIdentity().setDrarinoGeneratedDeviceID(null);
        // With the in-memory id cleared, the stored id is loaded back rather than a new one being
        // made.
        kit.getService().checkDrarinoGeneratedDeviceID();
        assertEquals(deviceID, kit.getIdentity().getDrarinoGeneratedDeviceID());
        storage.setValue(DRARINO_GENERATED_DEVICE_ID, "short");
        kit.getIdentity().setDrarinoGeneratedDeviceID(null);
        kit.getService().checkDrarinoGeneratedDeviceID();
        // A stored id that is too short is replaced by a newly made 32-character one.
        assertEquals(32, storage.getValue(DRARINO_GENERATED_DEVICE_ID).length());
        assertNotEquals(deviceID, storage.getValue(DRARINO_GENERATED_DEVICE_ID));
    }

    EmModel match(EmExperience experience, String text) {
        return experience.processTextChangedEvent(new EmTextChangeEvent(text));
    }

    EmModel type(String text) throws Exception {
        EmExperience experience = kit.createExperience(EmExperienceType.FilterTray);
        List<EmModel> models = new ArrayList<>();
        experience.addExperienceListener((e, model) -> models.add(model));
        // textChanged answers through the listener, so the helper waits until the first model
        // arrives.
        experience.textChanged(text);
        await(() -> !models.isEmpty());
        return models.get(0);
    }

    /** Waits for the kit's event threads, then sends the app to the background, which pushes the queues. */
    void flush() throws Exception {
        // The service's _eventThreadPool field holds an object whose own _eventThreadPool field is
        // the executor; the wait ends once no task is running or queued.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field(field(kit.getService(), "_eventThreadPool"), "_eventThreadPool");
        await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        activity.pause().stop();
    }

    /**
     * Looks only at fields declared on the object's own class; an inherited field throws
     * NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 passes with a 20 ms sleep give about ten seconds; the final assert fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
