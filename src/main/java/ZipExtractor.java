/*
 * Unpacks a ZIP archive into the install directory named on the command line. main checks the
 * arguments, then the constructor picks the path separator from the OS name, opens the archive and
 * hands the stream to extractFiles. extractFiles maps each entry to a path, checks it with
 * isInsideInstallDir, then creates a directory or writes a file. Any exception sets the shared
 * static flag that main reads to report the outcome.
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** This program extracts a ZIP file, creating sub-directories 
    and files from the stream it is reading, and putting them in the supplied target directory installDir

    Usage guide: To compile, javac ZipExtractor.java
    To run, java ZipExtractor <source filename> <targetPath>
*/

public class ZipExtractor
{
    ZipEntry entry = null;
    BufferedOutputStream targetStream = null;
    FileInputStream fis = null;
    FileOutputStream fos = null;
    ZipInputStream source = null;
    String zipFile = new String();
    String srcPath = new String();
    File outputFile = null;
    String fileSeparator = new String();
    String installDir = new String();
    /**
     * Static so main can read it after the constructor returns; set false by either catch block
     * and never set back to true.
     */
    private static boolean b_flag = true;

    ZipExtractor(String[] args)
    {
        if(args.length < 2)
            System.err.println("Usage : java ZipExtractor <source file name> <upgrade directory>");
        else
        {
            try
            {
                if(System.getProperty("os.name").toLowerCase().startsWith("win")) //identifying the os type
                    fileSeparator = "\\";
                else
                    fileSeparator = "/";
                zipFile = args[0];
                installDir = args[1];
                fis = new FileInputStream(zipFile);
                source = new ZipInputStream(fis);
                extractFiles(source);
                source.close();
            }
            catch(Exception e)
            {
                b_flag = false;
                System.err.println("Exception while extracting Files... "+e);
                e.printStackTrace();
            }
        }
    }


    public void extractFiles(ZipInputStream source)
    {
        int i_read = -1;
        final int BUFFER = 1024;
        byte[] buffer = new byte[BUFFER];
        String entryName = new String();
        String entryPath = new String();
        try
        {
            // getNextEntry moves the stream to the start of that entry's data, so the read loop
            // below stops at the end of this entry, not the end of the archive.
            while((entry = source.getNextEntry()) != null )
            {
                entryName = entry.getName();
                // Entry names use "/" whatever the OS, so they are turned to the platform's
                // separator. The name may contain "..", hence the check that follows.
                entryPath = installDir+fileSeparator+entry.getName().replace("/", fileSeparator);
                if(!isInsideInstallDir(entryPath))
                {
                    // The catch below ends the whole loop, so later entries are not extracted
                    // while files already written stay on disk.
                    throw new IOException("Entry is outside of the target directory: " + entryName);
                }

                // A trailing separator marks a directory entry; with installDir "out" on Unix,
                // "docs/" gives "out/docs/" and the directory "out/docs" is created.
                if(entryPath.trim().endsWith(fileSeparator))
                {
                    String path = entryPath.substring(0,entryPath.lastIndexOf(fileSeparator));
                    File dirx = new File(path);
                    if(!dirx.exists())
                    {
                        dirx.mkdirs();
                    }
                }
                else
                {
                    outputFile = new File(entryPath);
                    // Parent directory of the file, e.g. "out/a/b.txt" gives "out/a"; it is
                    // created before the output stream opens.
                    String path = entryPath.substring(0,entryPath.lastIndexOf(fileSeparator));
                    File dirx = new File(path);
                    if(!dirx.exists())
                    {
                        dirx.mkdirs();
                    }
                            
                    fos = new FileOutputStream(outputFile);
                    targetStream = new BufferedOutputStream(fos,BUFFER);
                    while((i_read = source.read(buffer,0,BUFFER)) != -1)
                    {
                        targetStream.write(buffer, 0 ,i_read);
                    }
                    targetStream.close();
                    fos.close();

                }

            }                   
        }
        catch(Exception e)
        {
            b_flag = false;
            System.err.println("Exception : "+e);
            e.printStackTrace();
            // Releases the open output file if extraction failed midway; an error while closing is
            // ignored.
            try
            {
                if(targetStream != null)
                    targetStream.close();
            }
            catch(IOException ioe)
            {
            }
        }

    }


    private boolean isInsideInstallDir(String path) throws IOException
    {
        // Canonical paths resolve ".." and symbolic links before comparing; with installDir
        // "/out", entry "../etc/x" becomes "/etc/x" and is rejected.
        String base = new File(installDir + fileSeparator).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // With the separator appended, "/outside/x" no longer matches a base of "/out".
        if(!base.endsWith(File.separator))
            base += File.separator;
        // The second test accepts a path that resolves to the install directory itself.
        return target.startsWith(base) || (target + File.separator).equals(base);
    }


    public static void main(String[] args)
    {
        if(args.length < 2)
            System.err.println("Usage : java ZipExtractor <Source file name> <upgrade directory>");
        else
        {
            new ZipExtractor(args);
            // The flag was set by the constructor or by extractFiles during the call above.
            if(b_flag == true)
                System.out.println("File Extracted Successfully!!!");
            else
                System.out.println("File Extraction Falied!!!");
        }
    }

}
