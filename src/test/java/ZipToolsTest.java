import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import unnamed.Programs;
import org.junit.jupiter.api.io.TempDir;

public class ZipToolsTest
{
	@TempDir
	Path tmp;

	@Test
	public void createsAndExtractsATree() throws Exception
	{
		Path src = tmp.resolve("src");
		Files.createDirectories(src.resolve("a/b"));
		Files.createDirectories(src.resolve("empty"));
		Files.write(src.resolve("top.txt"), "top".getBytes());
		byte[] big = new byte[5000];
		for(int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		Files.write(src.resolve("a/b/data.bin"), big);
		String zip = tmp.resolve("t.zip").toString();

		assertTrue(Programs.run(30, null, "ZipCreator", zip).contains("Usage : java ZipCreator"));
		assertTrue(Programs.run(30, null, "ZipCreator", zip, "Linux", src.toString()).contains("Zip File Created Successfully"));

		Path out = tmp.resolve("out");
		assertTrue(Programs.run(30, null, "ZipExtractor", zip, out.toString()).contains("File Extracted Successfully!!!"));
		Path root = out.resolve(src.toRealPath().toString().substring(1));
		assertArrayEquals(big, Files.readAllBytes(root.resolve("a/b/data.bin")));
		assertEquals("top", Files.readString(root.resolve("top.txt")));
		assertTrue(Files.isDirectory(root.resolve("empty")));
	}

	@Test
	public void refusesAnEntryOutsideTheTarget() throws Exception
	{
		String zip = tmp.resolve("evil.zip").toString();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("../x"));
		zos.write("bad".getBytes());
		zos.closeEntry();
		zos.close();
		Path out = tmp.resolve("target");
		assertTrue(Programs.run(30, null, "ZipExtractor", zip, out.toString()).contains("File Extraction Falied!!!"));
		assertFalse(new File(tmp.toFile(), "x").exists());
		assertFalse(out.toFile().exists() && out.toFile().list().length > 0);
	}
}
