package com.cisco.topository.converters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Helps provide the needed runtime information for the VXR model.
 *
 */
public class VxrHelper {
    private File myReleaseDir = null;
    
    
    public VxrHelper(File releaseDir) throws IOException {
        // Only the directory is checked here; the REVISION file may still be missing when
        // getVxrRevision reads it.
        if (!releaseDir.isDirectory()) {
            throw new IOException("VXR Release directory not found: " + releaseDir.getAbsolutePath());
        }
        myReleaseDir = releaseDir;
    }
    
    public String getVxrRevision() {
        BufferedReader in = null;

        try {
            File vxrRevisionFile = new File(myReleaseDir, "REVISION");
            in = new BufferedReader(new FileReader(vxrRevisionFile));
            String line = null;
            
            while ( (line = in.readLine()) != null ) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped; the first other trimmed line
                // is the revision.
                if (!line.isEmpty() && !line.startsWith("#")) {
                    return line;
                }
            }
            
            // if we couldn't find it in the file, just assume a high revision number
            System.err.println("WARN: no revision found in " + vxrRevisionFile.getAbsolutePath());
            // The same "9999" is returned for a file without a revision line and for read
            // failures, so callers cannot tell them apart.
            return "9999";
        }
        catch(IOException err) {
            // fall back to a high revision number instead of failing
            System.err.println("WARN: IOException while reading VXR's REVISION file.");
            err.printStackTrace();
            return "9999";
        }
        finally {
            if (in!=null) {
                // Runs after either return above, so the reader is closed on every path.
                try {
                    in.close();
                }
                catch(IOException err){
                    // do nothing
                }
            }
        }
    }

}
