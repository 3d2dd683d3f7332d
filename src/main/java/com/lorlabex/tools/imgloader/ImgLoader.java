/*
 * Process-wide holder of the shared image cache, the decoder, and a four-thread pool on which each
 * Request's run() loads and decodes.
 */
package com.lorlabex.tools.imgloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loading facade: {@code ImgLoader.load(uri)...into(view)}. Sources are {@code android_asset://} assets, the
 * flat disk cache (files named {@code KGTools.md5(key)}, also filled by the resource-zip unpack) and HTTP.
 * Needs no init call: the context is taken from KGTools when first needed.
 */
public class ImgLoader {

    private static final ImgCache CACHE = new ImgCache();
    private static final ImgDecoder DECODER = new ImgDecoder();
    /**
     * Four daemon threads named kg-img-loader: at most four loads run at once, the rest wait in
     * the queue, and the threads never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "kg-img-loader");
        thread.setDaemon(true);
        return thread;
    });

    public static Request load(String uri) {
        return new Request(uri);
    }

    public static ImgCache getCache() {
        return CACHE;
    }

    public static ImgDecoder getDecoder() {
        return DECODER;
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
