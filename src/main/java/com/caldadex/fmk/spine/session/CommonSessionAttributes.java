package com.caldadex.fmk.spine.session;

/** Common set of keys/attributes that every Vrs/Vwbp session implementation should support */
public class CommonSessionAttributes {
  /** constant for WBP and VRS */
  public static final String CLIENT_SESSION_KEY = "client.session.key";
  /** constant for WBP and VRS */
  public static final String RECONNECTS = "session.reconnects";
  /** constant for WBP and VRS */
  public static final String CLIENT_CONNECTION_URL = "client.jms.connection";
  /** constant for WBP and VRS */
  public static final String PROXY = "proxy";
  /** constant for WBP and VRS */
  public static final String CLIENT_EXTERNAL_IP = "client.external.ip";
  /** constant for WBP and VRS */
  public static final String CLIENT_EXTERNAL_HOST = "client.external.host";
  /** constant for WBP and VRS */
  public static final String OFFENDING_SESSION_IP = "offending.session.ip";
  /** constant for WBP and VRS */
  public static final String COMM_SESSION_ID = "comm.session.id";
  /** constant for WBP and VRS */
  public static final String RECONNECTS_TIMES = "session.reconnect.times";
  /** constant for WBP and VRS */
  public static final String REAL_USER = "session.real.user";
}
