package com.caldadex.ana.utils.crypto;

import com.caldadex.ana.utils.io.JrIOUtils;
import com.caldadex.ana.utils.text.StringUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class SecureLoginRequest implements Externalizable, Cloneable{

	public static final String ALTERNATE_USER_SEP = "/";

	private static final long serialVersionUID = -5403899740016642001L;
	private String username, password, curPassword;
	private Key clientSessionKey;
	private String realLoginUserName;

	public SecureLoginRequest() {
	}

	/**
	 * Constructs a login request with the login and password.
	 * @param username the login.  If containing the separator {@link #ALTERNATE_USER_SEP}, 
	 * the substring up to the separator is assumed to be the "real login" user name; 
	 * the substring after the separator is assumed to be the login.
	 * @param password the password.  Must not be null.
	 * @param clientSessionKey The client session key used for the transport, or null if not encrypted.
	 */
	public SecureLoginRequest( String username, String password, Key clientSessionKey ) {
		setLogin( username );
		assert password != null;
		this.password = password;
		this.clientSessionKey = clientSessionKey;
	}

	/**
	 * Constructs a login request for changing the password.
	 * @param username the login.
	 * @param password the new password
	 * @param curPassword the current password
	 * @param clientSessionKey The client session key used for the transport, or null if not encrypted.
	 */
	public SecureLoginRequest( String username, String password, String curPassword, Key clientSessionKey ) {
		super();
		this.username = username;
		assert password != null;
		this.password = password;
		this.curPassword = curPassword;
		this.clientSessionKey  = clientSessionKey ;
	}

	public String getPasswd() { 
		return password; 
	}

	public void setPasswd(String passwd) {
		this.password = passwd;
	}

	public String getCurPasswd() {
		return curPassword;
	}

	public void setCurPasswd(String passwd) {
		this.curPassword = passwd;
	}

	public String getLogin() {
		return username; 
	}

	private void setLogin( String username ) {
		int index = username.indexOf( ALTERNATE_USER_SEP );
		if ( index == -1 ) {
			this.username = username;
		} 
		else {
			realLoginUserName = username.substring(0, index).trim();
			if ( username.length() > (index + 1) )
			this.username = username.substring( index + 1 ).trim();
			if ( this.username == null || this.username.length() == 0 ) {
				this.username = realLoginUserName;
				realLoginUserName = "";
			}
		}
	}

	/**
	 * If this is an alternate login (masqueraded user), gets the "real login" username. 
	 * @return the username.  All whitespace is trimmed.  Returns empty string or null if not masqueraded.
	 */
	public String getRealLoginUserName() {
		return realLoginUserName;
	}

	public Key getClientSessionKey() {
		return clientSessionKey ;
	}

	public void setClientSessionKey(Key key) {
		this.clientSessionKey = key;
	}

	private byte[] encrypt( byte[] input ) throws GeneralSecurityException {
		if ( input == null )
		return null;
		return CryptoManager.getInstance().encrypt( input, CryptoManager.KEY_TYPE_SERVER_PUBLIC );
	}

	private byte[] decrypt( byte[] input ) throws GeneralSecurityException {
		if ( input == null )
		return null;
		return CryptoManager.getInstance().decrypt( input, CryptoManager.KEY_TYPE_SERVER_PRIVATE );
	}

	public void writeExternalOld(ObjectOutput out) throws IOException {
		try {
			out.writeObject( encrypt( username.getBytes() ) );
			byte[] data = password != null ? password.getBytes() : null;
			out.writeObject( encrypt( data ) );
			if ( clientSessionKey  == null ) {
				out.writeObject( null ); //algor
				out.writeObject( null ); //encrypted clientSessionKey 
			}
			else {
				out.writeObject( clientSessionKey.getAlgorithm() );
				out.writeObject( encrypt( clientSessionKey.getEncoded() ) );
			}
		} catch ( GeneralSecurityException gse ) {
			JrIOUtils.throwAsIOException(gse);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			out.writeObject( encrypt( username.getBytes() ) );
			if ( StringUtils.isEmptyOrWhitespace(realLoginUserName) )
				realLoginUserName = "";
			out.writeObject( encrypt( realLoginUserName.getBytes() ) );
			byte[] data = password != null ? password.getBytes() : null;
			out.writeObject( encrypt( data ) );
			// current password, for set password
			data = curPassword != null ? curPassword.getBytes() : null;
			out.writeObject( encrypt( data ) );
			
			if ( clientSessionKey  == null ) {
				out.writeObject( null ); //algor
				out.writeObject( null ); //encrypted clientSessionKey 
			}
			else {
				out.writeObject( clientSessionKey.getAlgorithm() );
				out.writeObject( encrypt( clientSessionKey.getEncoded() ) );
			}
		} catch ( GeneralSecurityException gse ) {
			JrIOUtils.throwAsIOException(gse);
		}
	} // end writeExternal()

	@Override
	public void readExternal(ObjectInput in) 
	throws IOException, ClassNotFoundException {
		try  {
			username = new String( decrypt( (byte[])in.readObject() ) );
			realLoginUserName = new String( decrypt( (byte[])in.readObject() ) ).trim();

			byte[] data = (byte[])in.readObject();
			password = data != null ? new String( decrypt(data) ) : null;

			data = (byte[])in.readObject();
			// current password, for set password
			curPassword = data != null ? new String( decrypt(data) ) : null;

			String algorithm = (String)in.readObject();
			byte[] encodedKey = decrypt( (byte[])in.readObject() );
			if ( encodedKey != null ) {
				clientSessionKey  = new SecretKeySpec( encodedKey, algorithm );
			}
		} catch ( GeneralSecurityException gse ) {
			JrIOUtils.throwAsIOException(gse);
		}
	}

	public boolean isAlternateLogin() {
		return !StringUtils.isEmptyOrWhitespace( realLoginUserName );
	}

	@Override
	public String toString() {
		return isAlternateLogin() ? realLoginUserName + " (" + getLogin() + ")" : getLogin();
	}

	public String reconstructLoginString() {
		if ( isAlternateLogin() )
		return getRealLoginUserName() + SecureLoginRequest.ALTERNATE_USER_SEP + getLogin();
		else
		return getLogin();
	}

	@Override
	public SecureLoginRequest clone() {
		try {
			return (SecureLoginRequest)super.clone();
		}
		catch ( CloneNotSupportedException e ) {
			throw new RuntimeException( e );  //can't happen
		}
	}

} // End SecureLoginRequest
