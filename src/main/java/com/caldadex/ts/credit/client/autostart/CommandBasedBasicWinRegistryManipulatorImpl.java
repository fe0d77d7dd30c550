/*
 * Reads, writes and deletes string values under a key in the current user's registry hive by
 * running the Windows REG tool as a child process, one per operation. Each operation builds an
 * argument array from the base class's key path and merges stderr into stdout. It then reads the
 * whole output and releases the process in a finally block. A read parses REG QUERY output for a
 * REG_SZ line, while a write or delete is judged by REG's exit code.
 */
package com.caldadex.ts.credit.client.autostart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandBasedBasicWinRegistryManipulatorImpl extends BasicWinRegistryManipulator {
	
	 private static final String REG_ROOT = "HKCU";
	
	/**
	 * The constructor is protected, so callers outside the package and subclasses obtain instances
	 * through this factory, one per key path.
	 */
	public static final Factory FACTORY = new Factory() {

		@Override
		public BasicWinRegistryManipulator instanceFor(String keyPath) {
			return new CommandBasedBasicWinRegistryManipulatorImpl(keyPath);			
		}
		
	};
	
	protected CommandBasedBasicWinRegistryManipulatorImpl(String keyPath) {
		super(keyPath);
	}
    
	/* (non-Javadoc)
	 * @see com.caldadex.ts.credit.client.autostart.BasicWinRegistryManipulator#readRegValue(java.lang.String)
	 */
	@Override
	public String readRegValue(String valueName) throws Exception {
		
		ProcessBuilder processBuilder = new ProcessBuilder(getGetValueCommand(valueName));
        // Merging stderr lets a single reader drain everything the child writes, so error text
        // also lands in the parsed output.
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        try {
        String output = readStream(process.getInputStream());
        String[] lines = output.split("\r?\n");
        // The pattern matches a line with leading whitespace, the value name, REG_SZ and the data,
        // and captures the data up to the end of the line. Pattern.quote makes regex characters in
        // the name match literally. For example, "    MyApp    REG_SZ    C:\a.exe" returns
        // C:\a.exe.
        Pattern p = Pattern.compile("^\\s+"+Pattern.quote(valueName)+"\\s+REG_SZ\\s+(.*)$");
        for (String s : lines) {
        	Matcher m = p.matcher(s);
        	if (m.matches()) {
        		return m.group(1);
        	}        	
        }    
        // Returned when no line matches, for example when REG reports the value missing (its
        // merged error text matches nothing) or the value has another type such as REG_DWORD.
        return null;		
        } finally {
            release(process);
        }
	}

    /* (non-Javadoc)
     * @see com.caldadex.ts.credit.client.autostart.BasicWinRegistryManipulator#setOrReplaceValue(java.lang.String, java.lang.String)
     */
    @Override
    public void setOrReplaceValue(String valueName, String newData) throws Exception {
        String[] command = getUpdateValueCommand(valueName, newData);
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        try {
            // The output is drained before waitFor so the child cannot stall on a full pipe while
            // this thread waits for its exit.
            String output = readStream(process.getInputStream());
            // Success is judged from REG's exit code; the output text is only reported.
            if (process.waitFor() != 0) {
                throw new IOException("Failed to set "+valueName+": "+output);
            }
        } finally {
            release(process);
        }
    }
	
	/* (non-Javadoc)
	 * @see com.caldadex.ts.credit.client.autostart.BasicWinRegistryManipulator#removeValue(java.lang.String)
	 */
	@Override
	public void removeValue(String valueName) throws Exception {
		ProcessBuilder processBuilder = new ProcessBuilder(getDeleteValueCommand(valueName));
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        try {
            String output = readStream(process.getInputStream());
            if (process.waitFor() != 0) {
                throw new IOException("Failed to delete "+valueName+": "+output);
            }
        } finally {
            release(process);
        }
	}

    protected String[] getDeleteValueCommand(String value) {
        return new String[] {
            "REG",
            "DELETE",
            getFullPath(), 
            "/v", 
            value,
            "/f" //deletes without prompting,
        };
    }    
    
    protected String[] getGetValueCommand(String value) {
        return new String[] {
            "REG",
            "QUERY",
            getFullPath(), 
            "/v", 
            value
        };
    }
       
    /** register value, overwriting without prompting if exists */
    protected String[] getUpdateValueCommand(String value, String data) {
        // After escaping, the data is wrapped in quotes; for example x "y" becomes "x """y"""".
        return new String[] {
            "REG",
            "ADD",
            getFullPath(), 
            "/v", 
            value,
            "/t", 
            "REG_SZ",
            "/d",
            '"' + escapeQuotes(data) + '"',
            "/f" //overwrites without prompting
        };
    }
    
    /** Substitutes single <code>"</code> character in String with 3
     * <code>"</code> characters: <code>"""</code>. 
     * <P>Windows REG command requires
     * that use of the <code>"</code> character inside a value <b>as part of
     * the data</b> must be enclosed in quotes. 
     * 
     * @param data - data in which <code>"</code> characters will be substituted
     */
    private String escapeQuotes(String data) {
        // Both pattern and replacement are plain quote characters, with no regex metacharacters,
        // '$' or '\', so each quote is replaced literally.
        return data.replaceAll("\"", "\"\"\"");
    }

    protected String getFullPath() {
        // For example, keyPath Software\Microsoft\Windows\CurrentVersion\Run gives
        // HKCU\Software\Microsoft\Windows\CurrentVersion\Run.
        return REG_ROOT+'\\'+keyPath;
    }
    
    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int cnt = 0;
        // Reads in 1024-byte chunks and blocks until the child closes its output.
        while((cnt=is.read(buff))!=-1){
            out.write(buff, 0, cnt);
        }
        // Bytes are decoded with the platform default charset.
        return out.toString();
    }

    private static void release(Process process) {
        // Each close is guarded separately so that one failure does not skip the others; destroy
        // then ends the process if it is still running.
        try { process.getOutputStream().close(); } catch (IOException e) { }
        try { process.getInputStream().close(); } catch (IOException e) { }
        try { process.getErrorStream().close(); } catch (IOException e) { }
        process.destroy();
    }
	
}
