package com.torbedor.iReader.tools;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.junit.Test;

public class UtilTest {

    @Test
    public void unZipOfACutOffBufferReturnsWhatItHolds() throws Exception {
        byte[] text = "chapter one, chapter two, chapter three".getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] zipped = new byte[100];
        int length = deflater.deflate(zipped);
        // the checksum at the end is missing; a daemon thread, so a spinning call cannot hold the run
        byte[] out = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }).submit(() -> Util.unZip(zipped, length - 4)).get(10, TimeUnit.SECONDS);
        assertArrayEquals(text, Arrays.copyOf(out, text.length));
    }
}
