package com.brilevel.sketchwaremanager.projectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The zip round trip that project export and import rest on. */
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderZipsAndUnzipsWithItsName() throws Exception {
        File project = tmp.newFolder("proj");
        new File(project, "data").mkdirs();
        Files.write(new File(project, "data/logic").toPath(), "blocks".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "p.zip");

        assertTrue(ZipUtils.zipFileAtPath(project.getPath(), zip.getPath()));
        File out = tmp.newFolder("out");
        assertTrue(ZipUtils.unzip(zip, out.getPath()));

        assertEquals("blocks", new String(Files.readAllBytes(new File(out, "proj/data/logic").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void entryEscapingTheTargetIsSkipped() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write(1);
            z.putNextEntry(new ZipEntry("kept.txt"));
            z.write(2);
        }
        File out = tmp.newFolder("target");

        assertTrue(ZipUtils.unzip(zip, out.getPath()));

        assertTrue(new File(out, "kept.txt").exists());
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void entryThatCannotBeWrittenGivesFalse() throws Exception {
        File zip = new File(tmp.getRoot(), "clash.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("a"));
            z.write(1);
            z.putNextEntry(new ZipEntry("a/b")); // "a" is a file, so "a/b" cannot be written
            z.write(2);
        }
        assertFalse(ZipUtils.unzip(zip, tmp.newFolder("clash").getPath()));
    }
}
