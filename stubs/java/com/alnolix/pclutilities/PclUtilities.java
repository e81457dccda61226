/*
 * Stand-in for the utilities of the terminal's PCL service. ActivateCompanion records the
 * activation code of the paired terminal in the pairing file the app names, as the
 * real utilities do before the service connects to it.
 */
package com.alnolix.pclutilities;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PclUtilities {
    private final Context context;
    private final String packageName;
    private final String fileName;

    public PclUtilities(Context context, String packageName, String fileName) {
        this.context = context;
        this.packageName = packageName;
        this.fileName = fileName;
    }

    /**
     * Stores the activation code for the paired terminal.
     *
     * @return 0 when stored, 1 when the code is empty or not alphanumeric, 2 when the file can't be written
     */
    public int ActivateCompanion(String activationCode) {
        if (activationCode == null || !activationCode.trim().matches("[A-Za-z0-9]+")) {
            return 1;
        }
        File file = new File(context.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((packageName + "\n" + activationCode.trim() + "\n").getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
