/*
 * Writes one object to a file path with Java serialization and reads it back; every I/O or class
 * error reaches the caller.
 */
package com.gmail.gkovalechyn.ev.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SLAPI {
	 
	public static <T> void save(T obj, String path) throws Exception{
	   try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path))) {
		   oos.writeObject(obj);
		   oos.flush();
	   }
	}
	 
	/**
	 * The cast is unchecked, so a wrong type fails only where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T load(String path)throws Exception{
	   try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path))) {
		   return (T) ois.readObject();
	   }
	}
}
