/*
 * Makes the native libraries of a folder loadable by the given class loader, by adding the folder
 * to its native library path. A folder with no .so file, or a class loader that is not Android's
 * BaseDexClassLoader, is left as it is.
 */
package F;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class SoLoader {
    private static final String TAG = "SudGIP SoLoader";

    private SoLoader() {
    }

    public static void load(ClassLoader classLoader, File dir) {
        File[] libraries = dir.listFiles((folder, name) -> name.endsWith(".so"));
        if (libraries == null || libraries.length == 0 || !(classLoader instanceof BaseDexClassLoader)) {
            LogUtils.file("SoLoader", "no library loaded from " + dir);
            return;
        }
        try {
            Method addNativePath = BaseDexClassLoader.class.getDeclaredMethod("addNativePath", Collection.class);
            addNativePath.invoke(classLoader, Collections.singletonList(dir.getPath()));
            SudLogger.d(TAG, "native path added:" + dir);
        } catch (Exception e) {
            Sudwhile.ErrorReporter.report(e, new StringBuilder("addNativePath error:"), "SoLoader");
        }
    }
}
