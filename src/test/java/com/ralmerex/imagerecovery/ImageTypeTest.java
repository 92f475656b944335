package com.ralmerex.imagerecovery;

import com.ralmerex.imagerecovery.utils.ImageFileUtils;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ImageTypeTest extends AppTestBase {

    private String typeOf(byte[] content) {
        return ImageFileUtils.detectImageType(writeFile("file", content)).first;
    }

    @Test
    public void imageTypeComesFromTheLeadingBytes() {
        assertEquals("jpg", typeOf(JPEG));
        assertEquals("png", typeOf(PNG));
        assertEquals("gif", typeOf(GIF));
        assertEquals("gif", typeOf("GIF87a".getBytes()));
        assertEquals("webp", typeOf("RIFF\u0024\u0000\u0000\u0000WEBPVP8 ".getBytes()));
        assertEquals("bmp", typeOf("BM6\u0000".getBytes()));
    }

    @Test
    public void otherFilesAreNoImages() {
        assertNull(ImageFileUtils.detectImageType(writeFile("notes.jpg", TEXT)));
        assertNull(ImageFileUtils.detectImageType(writeFile("empty.png", new byte[0])));
        assertNull(ImageFileUtils.detectImageType(writeFile("line.gif", "\nGIF89a".getBytes())));
        assertNull(ImageFileUtils.detectImageType(new File(storage, "missing.jpg")));
    }
}
