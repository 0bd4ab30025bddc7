package com.zalberia.e2p.lib;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

public class Utils {

    private static final Logger LOG = Logger.getLogger(Utils.class.getName());

    /**
     * True when the folder exists or has been made.
     */
    public static boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * True for an existing file or folder.
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * The file's text as UTF-8, or "" when it can't be read.
     */
    public static String readFileAsString(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.error("Unable to read " + path + ": " + e.getMessage());
            return "";
        }
    }
}
