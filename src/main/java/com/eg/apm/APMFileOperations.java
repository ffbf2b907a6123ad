/*
 * Copies, deletes, zips and unzips local files and folder trees for the APM offload. All methods
 * except deleteFile throw on failure, so a caller can stop a multi-step update; deleteFile ignores
 * the result of the delete.
 */
package com.eg.apm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/*
* File, folder and zip operations of the APM offload.
*/
public class APMFileOperations
{
	public void deleteFile(String path)
	{
		new File(path).delete();
	}

	public void copyFile(File from, File to) throws Exception
	{
		if(to.getAbsoluteFile().getParentFile() != null)
			to.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void unZip(String zip, String dir) throws Exception
	{
		Path target = new File(dir).getCanonicalFile().toPath();
		ZipFile zipFile = new ZipFile(zip);
		try
		{
			for(Enumeration entries = zipFile.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Each entry is resolved and normalized against the canonical target, and one that
				// lands outside it, such as "../x", aborts the whole unzip; files already written
				// stay.
				Path out = target.resolve(entry.getName()).normalize();
				if(!out.startsWith(target))
					throw new Exception("Entry is outside of the target directory: " + entry.getName());
				if(entry.isDirectory())
				{
					Files.createDirectories(out);
					continue;
				}
				Files.createDirectories(out.getParent());
				InputStream in = zipFile.getInputStream(entry);
				Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
				in.close();
			}
		}
		finally
		{
			zipFile.close();
		}
	}

	// entries are named relative to dir
	public void zipDirectory(File dir, String zip) throws Exception
	{
		Path base = dir.toPath();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try (Stream<Path> files = Files.walk(base))
		{
			// The sorted walk lists each folder before its contents, so a folder's entry comes
			// before its files; names use '/' on every platform, as zip entries need.
			for(Path path : (Iterable<Path>) files.sorted()::iterator)
			{
				if(path.equals(base))
					continue;
				String name = base.relativize(path).toString().replace(File.separatorChar, '/');
				if(Files.isDirectory(path))
				{
					out.putNextEntry(new ZipEntry(name + "/"));
					out.closeEntry();
					continue;
				}
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(path.toFile());
				in.transferTo(out);
				in.close();
				out.closeEntry();
			}
		}
		finally
		{
			out.close();
		}
	}

	public void deleteDirectory(String path) throws Exception
	{
		Path dir = new File(path).toPath();
		if(!Files.exists(dir))
			return;
		try (Stream<Path> files = Files.walk(dir))
		{
			// Reverse order puts children before their parents, so each folder is already empty
			// when it is deleted.
			for(Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(p);
		}
	}
}
