import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** This program creates a ZIP file creating entries in the ZIP file for both
    directories and files. It creates the ZIP file using the path supplied as 
    an argument and traverses the source directory recursively creating sub-directories 
    and files using the entry information for each. In addition, it does it according 
    to the specific OS we specify also as an argument to this program.

    Usage guide: To compile, javac ZipCreator.java
    To run, java ZipCreator <zip file to create> <OSname> <Source path>
*/

public class ZipCreator
{
   String srcPath = "c:/vss"; // default source dir
   FileOutputStream fos = null; // output file stream
   ZipOutputStream targetStream = null; // target outputing zipStream
   ZipEntry entry = null; // zip entry to be added to targetStream 
   String osName = "Windows"; // default to Windows
   /**
    * b_flag is static so that main can read the outcome after the constructor returns. Any caught
    * exception in either method sets it to false, and nothing resets it to true.
    */
   private static boolean b_flag = true;   

   ZipCreator(String[] args)
   {
      try
      {
           // This repeats main's argument check, so the constructor returns without creating any
           // file when fewer than three arguments are given.
           if(args.length < 3)
           {
               System.err.println("Usage : java ZipCreator <zip file to create> <OS name> <Source path>");
               return;
           }
           else
           {

               String zipPath = args[0]; 
               osName = args[1]; 
               srcPath = args[2];
              fos = new FileOutputStream(zipPath);
              targetStream = new ZipOutputStream(fos);
              zipFiles(srcPath);
              // Closing the ZipOutputStream finishes the archive and also closes fos.
              targetStream.close();
           }
      }
      catch(IOException e)
      {
           b_flag = false;
           System.err.println("Exception here  : " + e);
           e.printStackTrace();
      }
   }

   void zipFiles(String dirPath)
   {
        File[] files = new File(dirPath).listFiles(); //List of all files/directories under dirPath
        FileInputStream sourceStream = null;
        BufferedInputStream bufferedStream = null;
        String localPath = new String();
        String entryName;
        try
        {
             for(int i = 0 ; i < files.length ; i++)  
             { 
                  // The canonical path is absolute with "." and ".." resolved, so entry names hold
                  // the full path from the root, not a path relative to srcPath.
                  localPath = files[i].getCanonicalPath(); 

                  if(files[i].isDirectory())
                  {
                         // Only empty directories get an entry of their own. A non-empty directory
                         // is implied by the entries of the files beneath it.
                         if((files[i].list()).length == 0)
                         {
                              // On Windows the drive letter is left out of the entry name
                              if(osName.equalsIgnoreCase("windows")) 
                              {
                                  // For example, "C:\vss\a.txt" becomes "\vss\a.txt". If there is
                                  // no colon, indexOf gives -1 and +1 keeps the whole string.
                                  entryName = localPath.substring(localPath.indexOf(":")+1);
                              } 
                              else
                              {
                                  entryName = localPath;
                              }
                              // ZipExtractor treats an entry path that ends in its separator as a
                              // directory.
                              entryName += System.getProperty("file.separator");
                              entry = new ZipEntry(entryName);
                              targetStream.putNextEntry(entry);
                              // The entry is closed at once, so a directory entry carries no data.
                              targetStream.closeEntry();
  
                         }
                         else
                         {
                         zipFiles(localPath); //Recursive loop
                         }
                   }//end of if directory block
                   else
                   {
                         if(osName.equalsIgnoreCase("windows")) 
                         {
                            entryName = localPath.substring(localPath.indexOf(":")+1);
                         } 
                         else
                         {
                            entryName = localPath;
                         }
                         entry = new ZipEntry(entryName);
                         targetStream.putNextEntry(entry);
                         sourceStream = new FileInputStream(localPath);
                         bufferedStream = new BufferedInputStream(sourceStream);
                         int i_read = 0;
                         byte[] buffer = new byte[1024];
                        
                         // read may return fewer than 1024 bytes, so only i_read bytes are written
                         // and the last chunk is not padded.
                         while((i_read = bufferedStream.read(buffer, 0, 1024)) != -1)
                         {
                              targetStream.write(buffer, 0, i_read) ;

                         }
                         sourceStream.close();
                         bufferedStream.close();
                         // The entry must be closed after its data and before the next
                         // putNextEntry.
                         targetStream.closeEntry();
                   }  
                }//end of for loop

         }//end of try
         catch(Exception e)
         {
              // Each recursive call catches its own exception. A failure inside a sub-directory
              // stops only that sub-directory, and the parent loop goes on with its next file.
              b_flag = false;
              System.err.println("Exception  : " + e);
              e.printStackTrace();
         }//end of catch

   }//end of method


    public static void main(String[] args) /*Main function of this class*/
    {
           if(args.length < 3)
           {
              System.err.println("Usage : java ZipCreator <zip file to create> <OS name> <Source path>");
           }
           else
           {
               new ZipCreator(args);
              if(b_flag == true)
                 System.out.println("Zip File Created Successfully");
              else
                  System.out.println("Zip File Creation Failed");
           }
    }//end of main method
}//end of class
