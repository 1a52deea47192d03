// Stand-in for the liveness SDK's NativeLibraryLoader: loads the native stand-in library (stubs/native/liveness.c,
// built by the pom). The path comes from the system property idv.liveness.nativeLibrary, else libmbliveness.so
// is looked up on java.library.path. A JNI library binds to one class loader only, and every Robolectric sandbox
// loads these classes anew, so each load uses its own temporary copy of the file.
package com.microblink.liveness.secured;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class NativeLibraryLoader {
    private static boolean loaded;

    private NativeLibraryLoader() {
    }

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        File library = find();
        try {
            File copy = File.createTempFile("mbliveness", ".so");
            copy.deleteOnExit();
            Files.copy(library.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
        } catch (IOException e) {
            throw new UnsatisfiedLinkError("Cannot copy " + library + ": " + e);
        }
        loaded = true;
    }

    private static File find() {
        String path = System.getProperty("idv.liveness.nativeLibrary");
        if (path != null && !path.isEmpty()) {
            return new File(path);
        }
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File candidate = new File(dir, System.mapLibraryName("mbliveness"));
            if (candidate.isFile()) {
                return candidate;
            }
        }
        throw new UnsatisfiedLinkError("libmbliveness not found: set idv.liveness.nativeLibrary or java.library.path");
    }
}
