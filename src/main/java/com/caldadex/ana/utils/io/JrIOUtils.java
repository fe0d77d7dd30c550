package com.caldadex.ana.utils.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility functions for printing in debug mode, and loading
 * files relative to the test directory.
 * @see #getTestPath(Object, String)
 */
public class JrIOUtils {
	static String defaultDirectory__ = ".";
	static PrintWriter logWriter__ = new PrintWriter( System.err ); // printer to disk / console
	static boolean isDebugging__ = false;
	static boolean isSuppressed__ = false;

	static Logger logger_ = LoggerFactory.getLogger( JrIOUtils.class );

	/** prints the object to the console. */
	public static void consolePrintln(Object o) {
		System.out.println(o);
	}

	/** prints the object to a file (does a toString) */
	public static void filePrintln(String file, Object o)
	throws Exception {
		try ( PrintStream out = new PrintStream( new FileOutputStream( file ) ) ) {
			out.println(o);
		}
	}

	public static PrintWriter setLog(PrintWriter logWriter){

		PrintWriter old = logWriter__;
		logWriter__ = logWriter;

		return old;
	}

	public static void redirectOutput( String filename ) {
		try {
			//Careful - this will reset the log file.
			PrintStream out = new PrintStream( new FileOutputStream( new File( filename ) ) );

			System.setErr( out );
			System.setOut( out );
			logWriter__ = new PrintWriter( System.err );
		}
		catch ( Exception e ) {
			logger_.error( "Could not set output to " + filename + '.' );
		}
	}

	/** deletes any previous test directory, and creates a new one */
	public static File createTestDir( String dirName ) {
	      File testDir = new File( getTempTestPath(), dirName );
	      deleteFile( testDir );
	      testDir.mkdir();
	      return testDir;
	}

	public static void copyFile( File from, File to ) throws IOException {
		InputStream in = new FileInputStream( from );
		try {
			copyStream( in, new FileOutputStream( to ) );
		}
		finally {
			close( in );
		}
	}

	public static long copyStream( InputStream in, OutputStream out ) throws IOExceptionWhileWriting, IOException {
		return copyStream( in, out, 8192 );
	}

	public static long copyStream( InputStream in, OutputStream out, int bufferSize ) throws IOExceptionWhileWriting, IOException {
		boolean whileWriting = false;
		try {
			long total = 0;
			int read;
			byte[] buffer = new byte[bufferSize];
			while( (read = in.read( buffer )) != -1 ) {
				total += read;
				whileWriting = true;
				out.write( buffer, 0, read );
				whileWriting = false;
			}
			return total;
		}
		catch ( IOException e ) {
			if ( whileWriting )
			throw new IOExceptionWhileWriting( e.getMessage(), e );
			else
			throw e;
		}
		finally {
			in.close();
			if ( out != null )
			out.close();
		}
	}

	public static void download( URL fromURL, String toDir, String fileToCopy )
	throws IOException {
		// nothing to copy when source and destination are the same
		if ( new File( toDir ).toURI().toURL().equals( fromURL ) )
		return;

		URL fileURL = new URL( fromURL.toString() + fileToCopy );
		InputStream in = fileURL.openStream();
		try {
			FileOutputStream fos = new FileOutputStream( toDir + java.io.File.separator + fileToCopy );
			copyStream( in, fos );
		}
		finally {
			close( in );
		}
	}

	public static boolean deleteFile( File doomed ) {
		if ( doomed.isDirectory() ) {
			File[] files = doomed.listFiles() ;
			for ( int i=0; i< files.length; i++ )
			deleteFile( files[i] );
		}
		return doomed.delete();
	}

	/** gets the default directory */
	public static String getDefaultDirectory(){

		return defaultDirectory__;
	}

	public static void setDefaultDirectory( String newDir ) {
		defaultDirectory__ = newDir;
	}

	/**
	 * returns the directory to which temporary test files can be
	 * written.
	 */
	public static String getTempTestPath() {
	      String tmpdir = System.getProperty( "test.tmpdir" );
	      return ( tmpdir != null ) ? tmpdir : ".";
	}

	/** gets the path to "testResources/{file}" relative that startClass starts from */
	public static String getTestPath( Object base, String file ) {
		return getTestPath( base.getClass(), file );
	}

	/** gets the path to "testResources/{file}" relative that startClass starts from */
	public static String getTestPath( Class base, String file ) {
		return getResourceFor( base, "testResources/" + file );
	}

	public static String getResourcePath( Object base, String file ) {
		return getResourcePath( base.getClass(), file );
	}

	public static String getResourcePath( Class base, String file ) {
		return getResourceFor( base, "resources/" + file );
	}

	static String getResourceFor( Class base, String file ) {
		return base.getResource( file ).getPath();
	}

	/** gets the project state dir for this machine */
	public static String getProjectStateDir (String project) throws RuntimeException {

		boolean runningOnWindows = System.getProperty("os.name").matches(".*Windows.*");

		if ( project.equals("fx") )
			return runningOnWindows ?
				System.getProperty("jr.stateDir", "ExampleCo\\Foreign Exchange Derivatives Pricer") :
				".fx";

		else if ( project.equals("credit") )
			return runningOnWindows ?
				"ExampleCo\\Credit Derivatives Pricer" :
				".cds";

		else if ( project.equals("energy") )
			return runningOnWindows ?
				"ExampleCo\\Energy Options Pricer" :
				".energy";

		else
			throw new RuntimeException ("Invalid project specified");
	}

	/**
	 * writes text to a file.
	 * @throws IOException
	 */
	public static void writeFile(String path, String text) throws IOException {
		try ( FileWriter fw = new FileWriter(path) ) {
			fw.write(text);
		}
	}

	public static String readOneLineFile(String file) throws IOException {

		try ( BufferedReader br = new BufferedReader( new FileReader(file) ) ) {
			return br.readLine();
		}
	}

	/** Make sure 'files' exist before calling this. */
	public static void copyFiles(String sourceDir,String destDir,Object[] files) throws IOException{
		IOException x = null;
		for(Object o:files){
			String file = (String)o;
			try{
				copyFile(new File(sourceDir,file),new File(destDir, file));
			}catch(IOException iox){
				if(x == null) x = iox;
			}
		}
		if(x!=null){
			throw x;
		}
	}

	/**
	 * returns an appropriate filename for a given URL.
	 */
	public static String toFileName( final URL url ) {
		final String path;
		if ( "jar".equalsIgnoreCase( url.getProtocol() ) || "zip".equalsIgnoreCase( url.getProtocol() ) ) {
			// jar and zip URLs have no usable path, so use the whole URL
			path = url.toString();	
		}else{
			path = url.getPath();
		}
		int i = path.lastIndexOf( "/" );
		String retVal = path.substring( i+1 ) ;
		try {
			return URLDecoder.decode( retVal, "UTF-8" );
		}
		catch( UnsupportedEncodingException e ) {
			return retVal;
		}
	}

	/** Make sure 'urls' exists before calling this.
	 * @param urls a collection of urls for files to be copied to 'destDir'.
	 * @return number of files copied.
	 * @throws IOException if any file could not be copied.
	 */
	public static int copyFiles(final Collection<URL> urls, final String destDir)
	throws IOException{
		IOException x = null;
		int i =0;
		for ( URL url : urls ) {
			try {
				InputStream in = url.openStream();
				try {
					copyStream( in, new FileOutputStream( new File( destDir, toFileName(url) ) ) );
				}
				finally {
					close( in );
				}
				i++;
			}catch ( IOException iox ) {
				if (x == null) {
					x = iox;
				}
			}
		}
		if ( x != null ) {
			throw x;
		}
		return i;
	}

	/**
	 * Retrieve the URL from a URL File (which is actually a text file)
	 * @param fileName name of file
	 * @param urlKeyName key of the line holding the URL
	 * @return the URL, or null if the file or key is not found or has no value
	 * @throws ParseException if the key's line is not properly formatted
	 */
	public static URL getURLFromFile(String fileName, String urlKeyName) throws IOException, ParseException {
		File f = new File(fileName);
		if ( f.exists() ) {
			try( BufferedReader r = new BufferedReader(new FileReader(fileName)) ) {
				String line;
				int lineCount = 0;
				line = r.readLine();
				while ( line != null ) {
					lineCount++;
					if ( line.startsWith(urlKeyName) && line.split("=", 2)[0].trim().equals(urlKeyName) ) {
						String[] tokens = line.split("= *", 2);
						if ( tokens[0].trim().equals(urlKeyName) ) {
							if ( tokens.length == 2 && !tokens[1].trim().isEmpty() ) {
								if ( tokens[1].equals(".") )
									return f.getParentFile().toURI().toURL();
								return new URL(tokens[1].trim());
							}
							else {
								return null;
							}
						}
						throw new ParseException(fileName + " is not properly formatted.",
								lineCount);
					}
					line = r.readLine();
				}
			}
			return null;
		}
		return null;
	}

	public static void printStackTrace() {
		try {
			throw new RuntimeException( "debugging the stack" );
		}
		catch ( RuntimeException re ) {
			re.printStackTrace( System.out );
		}
	}

	public static void beginDebugging() {
		if ( isDebugging__ )
			logger_.error( "Error: Already debugging in beginDebugging.  Nested calls?" );

		isDebugging__ = true;
	}

	public static void endDebugging() {
		isDebugging__ = false;
	}

	public static void debugPrint( Object o ) {
		if ( isDebugging__ )
			System.err.println( o );
	}

	public static void suppressPrint( boolean val ) {
		isSuppressed__ = val;
	}

	public static void usuallyPrint( Object o ) {

		if ( isSuppressed__ )
			return;

		logger_.info( o.toString() );
	}

	public static void debugStack() {

		if ( isDebugging__ )
			printStackTrace();
	}

	/** reads all of the inputstream (assumes Latin1), closing the input stream when finished */
	public static String readAll( InputStream is ) throws IOException {
		return readAll( is, "Latin1" );
	}

	/** reads all of the inputstream, closing the input stream when finished */
	public static String readAll( InputStream is, String charSetName ) throws IOException {
		String retVal;
		Reader r = new InputStreamReader( is, charSetName );
		StringBuilder result = new StringBuilder();
		char[] buffer = new char[1024];
		int howMuch = r.read( buffer );
		while ( howMuch >= 0 ) {
			result.append( buffer, 0, howMuch );
			howMuch = r.read( buffer );
		}
		r.close();
		retVal = result.toString();
		return retVal;
	}

	/** reads all of the file */
	public static String readResource( Class clazz, String fileName ) throws IOException {
		return readAll( clazz.getResourceAsStream( fileName ), "UTF-8" );
	}

	public static void throwAsIOException( Throwable t ) throws IOException {
		IOException ioe = new IOException( t.toString() );
		ioe.initCause( t );
		throw ioe;
	}

	static final int FILENAME_WIDTH = 24;

	/** Shortens long filenames to fit within {@value #FILENAME_WIDTH} characters.
	 * Intended for display purposes. */
	public static String truncateFileName( final String name ) {
		if ( name.length() <= FILENAME_WIDTH ) {
			return name;
		}
		String shortName = new File( name ).getName();
		if ( shortName.length() <= FILENAME_WIDTH ) {
			return "..." + shortName;
		}else{
			return "..." + shortName.substring( shortName.length() - FILENAME_WIDTH );
		}
	}

	/**
	 * Quietly close zero or more {@link Closeable} instances.  Calls each in turn,
	 * ignoring any exception thrown while closing.
	 */
	public static void close( Closeable...toBeClosed ) {
		for ( final Closeable closeable : toBeClosed ) {
			if ( closeable != null ) {
				try {
					closeable.close();
				}
				catch ( IOException e ) { /*ignore*/ }
			}
		}
	}

	public static class IOExceptionWhileWriting extends IOException {
		private static final long serialVersionUID = -2139699268271429356L;

		public IOExceptionWhileWriting() {
	      super();
	    }

		public IOExceptionWhileWriting( String s ) {
	      super(s);
	    }

	    public IOExceptionWhileWriting( String s, Throwable cause ) {
	      super(s);
	      initCause( cause );
	    }
	}

	// Read the error data from the connection, if there is any
	public static String attemptToReadError( HttpURLConnection httpUc ) {
		if ( httpUc != null ) {
			try {
				InputStream errorStream = httpUc.getErrorStream();
				if ( errorStream != null ) {
					BufferedReader reader = new BufferedReader( new InputStreamReader( errorStream ) );
					try {
						StringBuilder sb = new StringBuilder();
						String line;
						while ( ( line = reader.readLine() ) != null ) {
							sb.append( line ).append( "\n" );
							if ( sb.length() > 100000 ) {
								break;
							}
						}

						return sb.toString();
					}
					finally {
						close( reader );
					}
				}
			}
			catch ( Exception ex ) {
				return "[problem]";
			}
		}

		return null;
	}

	/**
	 * Reads the error output stream of a URL connection, and if it can do so successfully
	 * returns an IOException created from incorporating the ErrorStream contents
	 * to the initial message returned by the exceptionSource.
	 *
	 * @param exceptionSource (not allowed to be null) the exception which tripped the initial failure
	 * @param connectionThatTripped the connection associated with this failure
	 * @return a new enriched IOException which includes ErrorStream data,
	 * or null if this cannot be obtained.
	 */
	public static MoreDetailedIOException createMoreDetailedIOException( IOException exceptionSource, URLConnection connectionThatTripped ) {
		assert( exceptionSource != null );
		if ( connectionThatTripped instanceof HttpURLConnection ) {
			final HttpURLConnection httpUc = (HttpURLConnection)connectionThatTripped;
			final String content = attemptToReadError( httpUc );
			if ( content != null ) {
				int code = -1;
				try {
					code = httpUc.getResponseCode(); // ignore any "real" exceptions, unlikely to see these here
				}
				catch ( IOException e ) {
					//ignore
				}
				return new MoreDetailedIOException( exceptionSource.getMessage(), code, content );
			}
		}
		return null;
	}

	public static class MoreDetailedIOException extends IOException {
		private static final int MAX_LEN = 300;

		private final int code;

		private final String content;

		private static final long serialVersionUID = -9046292615030481918L;


		public MoreDetailedIOException( int code, String content ) {
			this.code = code;
			this.content = content;
		}

		public MoreDetailedIOException( String s, int code, String content ) {
			super( s );

			this.code = code;
			this.content = content;
		}

		public int getCode() {
			return code;
		}


		public String getContent() {
			return content;
		}

		public String getDetails() {
			StringBuilder sb = new StringBuilder();
			sb.append( "Response code: " ).append( code );
			if ( content != null ) {
				sb.append(", content: " );
				if ( content.length() < MAX_LEN ) {
					sb.append( content );
				}
				else {
					sb.append( content.substring( 0, MAX_LEN ) )
						.append( "... [").append( content.length()-MAX_LEN ).append( " more]" );
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Serializes a {@link Serializable} object into a {@code byte[]}, and creates a new
	 * object instance by deserializing the {@code byte[]}.
	 */
	public static Object serializeAndDeserialize(Serializable obj) throws IOException{

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(obj);
		out.close();

		ObjectInputStream in = new ObjectInputStream (new ByteArrayInputStream(bos.toByteArray()));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
