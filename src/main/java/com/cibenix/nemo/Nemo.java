package com.cibenix.nemo;

import java.io.IOException;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CacheBase;
import unnamed.Constants;
import unnamed.EventQueue;
import unnamed.FileStorage;
import unnamed.Logger;
import unnamed.MessageBroker;
import unnamed.NodeLoader;
import unnamed.ParamTable;
import unnamed.PreferenceStore;
import unnamed.RecordStorage;
import unnamed.ResourcePack;
import unnamed.ScreenCanvas;
import unnamed.StatisticsStore;
import unnamed.UpdateScheduler;

/**
 * The MIDlet: builds the content store, the screen and the services on start, and keeps them in
 * these fields for every part of the program.
 */
public final class Nemo extends MIDlet {
    public static Nemo instance;
    public static Logger log;
    public static EventQueue events;
    public static UpdateScheduler services;
    public static NodeLoader nodes;
    public static ScreenCanvas canvas;
    public static PreferenceStore variables;
    public static StatisticsStore statistics;
    public static Constants store;
    public static MessageBroker broker;

    public boolean initialized;

    /**
     * The first start opens the bundled pack and the writable store it names (FileStorage when the
     * storage table gives a base directory, else RecordStorage), loads preferences and statistics
     * and builds the screen; every start then runs the queue, shows the canvas and schedules
     * updates from the CONFIG table.
     */
    public void startApp() {
        instance = this;
        try {
            if (!initialized) {
                log = new Logger();
                Constants.pack = new ResourcePack("/content.pack");
                ParamTable storage = new Constants(Constants.pack).getTable(Constants.STORAGE);
                CacheBase cache = storage.getParam((short) 9) != null ? new FileStorage(storage) : new RecordStorage(storage);
                cache.open();
                store = new Constants(cache);
                variables = new PreferenceStore();
                variables.load(cache);
                statistics = new StatisticsStore();
                statistics.load(cache);
                broker = new MessageBroker(store.getTable(Constants.MESSAGES));
                events = new EventQueue();
                canvas = new ScreenCanvas();
                nodes = new NodeLoader();
                nodes.loadRoot();
                initialized = true;
            }
            events.start();
            Display.getDisplay(this).setCurrent(canvas);
            ParamTable config = store.getTable(Constants.CONFIG);
            services = new UpdateScheduler(config);
            services.startListening(config);
            services.scheduleRetry(config);
        } catch (Exception e) {
            e.printStackTrace();
            log.log("Start failed: " + e, Logger.FATAL);
        }
    }

    public void pauseApp() {
        suspend();
    }

    public void destroyApp(boolean unconditional) {
        suspend();
        try {
            store.getCache().release();
        } catch (IOException e) {
            log.log("Release failed: " + e, Logger.ERROR);
        }
    }

    /**
     * Saves preferences, statistics and the index, and stops the services and the queue.
     */
    private void suspend() {
        try {
            CacheBase cache = store.getCache();
            variables.save(cache);
            statistics.save(cache);
            cache.save();
        } catch (IOException e) {
            log.log("Save failed: " + e, Logger.ERROR);
        }
        if (services != null) services.stop();
        events.stop();
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Asks the phone to start this MIDlet again at time (ms since 1970).
     */
    public void scheduleAlarm(long time) {
        try {
            PushRegistry.registerAlarm(getClass().getName(), time);
        } catch (Exception e) {
            log.log("Alarm not set: " + e, Logger.WARN);
        }
    }
}
