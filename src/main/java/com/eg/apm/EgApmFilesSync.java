package com.eg.apm;

import com.eg.IniFile;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

/*
* One writer at a time per APM INI file: getInstance locks the file and reads
* it, releaseInstance unlocks it.
*/
public class EgApmFilesSync
{
	private static Hashtable locks = new Hashtable();	// absolute path -> ReentrantLock
	private static Hashtable owners = new Hashtable();	// IniFile -> its lock

	private static synchronized ReentrantLock getLock(String path)
	{
		String key = new File(path).getAbsolutePath();
		ReentrantLock lock = (ReentrantLock) locks.get(key);
		if(lock == null)
			locks.put(key, lock = new ReentrantLock());
		return lock;
	}

	// saveFile creates the folders, so create changes nothing
	public static IniFile getInstance(String path, boolean create)
	{
		ReentrantLock lock = getLock(path);
		lock.lock();
		IniFile iniFile = new IniFile(path);
		owners.put(iniFile, lock);
		return iniFile;
	}

	public static IniFile getInstance(String path)
	{
		return getInstance(path, true);
	}

	public static void releaseInstance(IniFile iniFile)
	{
		if(iniFile == null)
			return;
		ReentrantLock lock = (ReentrantLock) owners.remove(iniFile);
		if(lock != null && lock.isHeldByCurrentThread())
			lock.unlock();
	}
}
