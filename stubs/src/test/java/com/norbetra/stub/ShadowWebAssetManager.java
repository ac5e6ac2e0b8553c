package com.norbetra.stub;

import com.norbetra.antiradar.core.MapFormat;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapObjectCoord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the native package tools behind downloader.WebAssetManager (part of the app's native
 * core, not in the project) under Robolectric. In this stand-in world a map or voice package file
 * starts with one text line "<format major>.<minor> <version major>.<minor> <creation epoch
 * seconds>"; a voice package goes on with a zip of its phrase files ("<phrase id>.m4a"). The checksum
 * natives answer whether that line parses, the format, version and date natives read it, unpacking
 * unzips the phrase files into the package's folder, and the installed maps are kept in EngineState;
 * a map package may go on with the speed cameras of its region (the base the radar detector warns of).
 * Named by class name so it compiles while WebAssetManager is still left out of the build.
 */
@Implements(className = "com.norbetra.antiradar.downloader.WebAssetManager")
public class ShadowWebAssetManager {

    /** The header's numbers: format major, minor, version major, minor, creation date; null if it doesn't parse. */
    private static long[] header(String path) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            String line = firstLine(in);
            String[] parts = line == null ? new String[0] : line.trim().split(" +");
            if (parts.length != 3) {
                return null;
            }
            String[] format = parts[0].split("\\.");
            String[] version = parts[1].split("\\.");
            if (format.length != 2 || version.length != 2) {
                return null;
            }
            return new long[] {Long.parseLong(format[0]), Long.parseLong(format[1]), Long.parseLong(version[0]),
                    Long.parseLong(version[1]), Long.parseLong(parts[2])};
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /** Reads up to the first newline (at most 256 bytes); null when there is none. */
    private static String firstLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int i = 0; i < 256; i++) {
            int b = in.read();
            if (b < 0 || b == '\n') {
                return b < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII.name());
            }
            line.write(b);
        }
        return null;
    }

    private static MapFormat format(String path, int at) {
        long[] header = header(path);
        return header == null ? new MapFormat(0, 0) : new MapFormat((int) header[at], (int) header[at + 1]);
    }

    private static long date(String path) {
        long[] header = header(path);
        return header == null ? 0 : header[4];
    }

    @Implementation
    protected static boolean nativeVerifyImageChecksum(String paramString) {
        return header(paramString) != null;
    }

    @Implementation
    protected static boolean nativeVerifyPackageChecksum(String paramString) {
        return header(paramString) != null;
    }

    @Implementation
    protected static MapFormat nativeGetMapFormatVersion(String paramString) {
        return format(paramString, 0);
    }

    @Implementation
    protected static MapFormat nativeGetMapVersion(String paramString) {
        return format(paramString, 2);
    }

    @Implementation
    protected static MapFormat nativeGetPackageFormatVersion(String paramString) {
        return format(paramString, 0);
    }

    @Implementation
    protected static MapFormat nativeGetPackageVersion(String paramString) {
        return format(paramString, 2);
    }

    @Implementation
    protected static long nativeGetImageCreationDate(String paramString) {
        return date(paramString);
    }

    @Implementation
    protected static long nativeGetPackageCreationDate(String paramString) {
        return date(paramString);
    }

    /** The size of the files in the package's folder. */
    @Implementation
    protected static long nativeGetPackageFilesSize(String paramString) {
        File[] files = new File(paramString).getParentFile() == null ? null : new File(paramString).getParentFile().listFiles();
        long size = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /** Unzips the phrase files that follow the header line into the package's folder. */
    @Implementation
    protected static boolean nativeUnpackPackage(String paramString) {
        File folder = new File(paramString).getAbsoluteFile().getParentFile();
        try (InputStream in = new BufferedInputStream(new FileInputStream(paramString))) {
            if (firstLine(in) == null) {
                return false;
            }
            ZipInputStream zip = new ZipInputStream(in);
            int count = 0;
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.isDirectory()) {
                    continue;
                }
                File out = new File(folder, new File(entry.getName()).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                        os.write(buffer, 0, n);
                    }
                }
                count++;
            }
            return count > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The speed cameras a map package lists after its header line, one a line: "<lon> <lat> <camera
     * type> <limit> <direction>". They replace those the image had.
     */
    private static void readCameras(String image, String path) {
        EngineState.baseCameras.removeIf(camera -> camera.getFolderName().equals(image));
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.US_ASCII))) {
            in.readLine();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.trim().split(" +");
                EngineState.baseCameras.add(new MapObject(EngineState.nextKey++, 0, 3, Integer.parseInt(f[2]), 0,
                        Integer.parseInt(f[3]), 0, 0, -1, 0, Double.parseDouble(f[4]), 1, true, 0, 0,
                        new MapObjectCoord[] {EngineState.coord(Double.parseDouble(f[0]), Double.parseDouble(f[1]))},
                        image, "", "", "", "", "", "", ""));
            }
        } catch (IOException | RuntimeException e) {
            // what follows is no camera list
        }
    }

    @Implementation
    protected static void nativeAddImage(String paramString1, String paramString2, String paramString3) {
        EngineState.images.add(paramString1 + paramString2);
        readCameras(paramString1 + paramString2, paramString3);
    }

    @Implementation
    protected static void nativeRemoveImage(String paramString1, String paramString2, String paramString3) {
        EngineState.images.remove(paramString1 + paramString2);
        EngineState.baseCameras.removeIf(camera -> camera.getFolderName().equals(paramString1 + paramString2));
    }

    @Implementation
    protected static void nativeRemoveAllImages() {
        EngineState.images.clear();
        EngineState.baseCameras.clear();
    }
}
