/*
 * Writes a jar archive to a path fixed at construction: open creates the file and jar streams, the
 * add methods append file contents, streams or directory entries, and close finishes the archive.
 * open must come before any add or close, since both streams are null until then. I/O failures
 * leave as their original checked exceptions through sneakyThrow, though no method declares them.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class JarCreator {
	private String outputPath;
	private FileOutputStream fileStream;
	private JarOutputStream jarStream;
	private static int BUFFER_SIZE = 1240;
	/**
	 * Shared by every add call on this instance to copy data in 1240-byte chunks.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];
	
	public JarCreator(String jarFileName) {
		outputPath = jarFileName;
	}
	
	public void open() {
		try {
			fileStream = new FileOutputStream(outputPath);
			jarStream = new JarOutputStream(fileStream);
		} catch (FileNotFoundException fex) {
			// sneakyThrow throws by itself; the throw here only satisfies the compiler.
			throw JarCreator.<RuntimeException>sneakyThrow(fex);
		} catch (IOException ex) {
        	throw JarCreator.<RuntimeException>sneakyThrow(ex);
        }
	}
	
	public void close() {
		try{
			// The jar stream is closed first so the archive is completed before the file stream is
			// closed.
			jarStream.close();
			fileStream.close();
		}
		catch (IOException ex) {
        	throw JarCreator.<RuntimeException>sneakyThrow(ex);
		}
	}
	
	public void add(File file, String archiveFileName) 
    {
        if ( file == null || archiveFileName == null  )
        {
            throw new IllegalArgumentException("Arguments must be not null");
        }
        // Missing files and directories are skipped without an exception; only a missing file
        // prints a message.
        if ( !file.exists() )
        {
            System.err.println("File does not exist: " + file.getName());
            return;
        }
        
        if (file.isDirectory()) return;
            
        InputStream stream = null;
        try
        {
            stream = new FileInputStream( file );
        } catch (Exception e)
        {
        	ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        	return;
        }
        
        // The entry keeps the file's modification time, and the overload below closes the stream.
        add(stream, file.lastModified(), archiveFileName);
    }
	
	public void add(InputStream inputStream, long time, String archiveFileName) 
    {
        if ( inputStream == null || archiveFileName == null  )
        {
            throw new IllegalArgumentException("Arguments must be not null");
        }
        
    	try{
            JarEntry entry = new JarEntry(archiveFileName);
            entry.setTime(time);
            jarStream.putNextEntry(entry);
            while (true) {
            	int size = inputStream.read(buffer,0,buffer.length);
                // read returns -1 at end of stream, which ends the copy.
                if (size > 0) {
                    jarStream.write(buffer,0,size);
                } else {
                    break;
                }
            }
            // The input stream is closed here on success; if an IOException occurs it is closed
            // in the catch below.
            inputStream.close();
            jarStream.closeEntry();
    	}
        catch (IOException ex) {
            try { inputStream.close(); } catch (IOException ignored) { }
    		throw JarCreator.<RuntimeException>sneakyThrow(ex);
    	}
	}
	
	public void add(File file)
    {
        if ( file == null )
        {
            throw new IllegalArgumentException("File must be not null");
        }
        add(file, file.getName());
    }

    public void add(String archiveDir) throws IOException {
        // The name is used exactly as given, and the entry is written with no data.
        JarEntry directory = new JarEntry(archiveDir);
        jarStream.putNextEntry(directory);
        jarStream.closeEntry();
    }

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
