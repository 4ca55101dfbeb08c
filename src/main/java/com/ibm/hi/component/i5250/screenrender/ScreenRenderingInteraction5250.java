package com.ibm.hi.component.i5250.screenrender;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLPS;
import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.ECL.tn5250.DS5250;
import com.ibm.eNetwork.ECL.tn5250.PS5250;
import com.ibm.eNetwork.beans.HOD.event.TransportEvent;
import com.ibm.eNetwork.beans.HOD.event.TransportListener;
import com.ibm.hi.component.screenrender.ScreenRenderingInteractionShell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
  * This class encapsulates a 5250 PS data stream processing session for the
  * purpose of web enabling an i5/OS screen.  An instance of this class should
  * be serialized in the session in between requests.  As such, some of its
  * members are marked transient and are rebuilt when the object is read back.
  */
public class ScreenRenderingInteraction5250
implements TransportListener, Serializable {

  /** set on form to identify id of screenRendering user interface model object */
  public static final String SCREENRENDER_FORMID =
    "screenRenderFormId";
  public static final String SCREENRENDER_PORTAL =
    "screenRenderPortal";
  public static final String PORTAL_ON =
    ScreenRenderingInteractionShell.PORTAL_ON;
  public static final String PORTAL_OFF =
    ScreenRenderingInteractionShell.PORTAL_OFF;
  public static final String SCREENRENDER_DO_LOGGING =
    "screenRenderDoLogging";
  public static final String SCREENRENDER_LOGGING_LOCATION =
    "screenRenderLoggingLocation";
  /** should be stored in session and set to true if client agent indicates it is Internet Explorer */
  public static final String SCREENRENDER_IS_IE =
    "screenRenderIsIE";
  /** should be stored in session and set to true if client agent indicates it is Linux */
  public static final String SCREENRENDER_IS_LINUX =
    "screenRenderIsLinux";
  /** should be stored in session and set to true if client agent indicates it is Safari */
  public static final String SCREENRENDER_IS_SAFARI =
    "screenRenderIsSafari";
  /** relative path to the renderer's JavaScript files */
  public static final String SCREENRENDER_JS_REL_PATH =
    "screenRenderJSPath";
  public static final String TRUE = ScreenRenderingInteractionShell.TRUE;
  public static final String FALSE = ScreenRenderingInteractionShell.FALSE;

  /**
   * Rebuilt in readObject rather than serialized.
   */
  private transient PS5250 ps;
  
  private transient byte [] inbound;
  private Properties prop;
  private short [] outbound;
  /** if true, readObject replays the last outbound data stream through the new PS */
  private boolean processOutOnReadObj;
  private transient ScreenRenderingInteractionShell shell;
  private Handler handler;
  private Level level;

  /**
    * Constructor.  Creates ps session object and a <code>ScreenRenderingInteractionShell</code>.
    */
  public ScreenRenderingInteraction5250(Properties properties) {
    init(properties, null, null);
  }

  private void init(Properties properties, Handler handler, Level level) {

    properties.put("SESSION_TYPE","2");
    properties.put("SESSION_HOST","myhost");
    // Registers this object as the transport listener, so data the session sends reaches
    // transportHandler and lands in inbound.
    properties.put("P_TRANSPORT", this);
    try {
      // On failure the constructor throws, so ps is never left null.
      ps = (PS5250)(new ECLSession(properties)).GetPS();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // Retained because readObject rebuilds the session from these properties.
    prop = properties;
    this.handler = handler;
    this.level = level;
    shell = new ScreenRenderingInteractionShell(properties, handler, level);
  }

  /**
    * Viewing mode already initialized.  Renders output from static screenshot.
    */  
  public String renderOutboundDataStream(byte [] data) {
    return renderOutboundDataStream(data, null, null);
  }
  
  /**
    * Viewing mode already initialized.  Renders output from static screenshot.
    * @param logger sets new logger
    * @param logLevel the level at which to output
    */  
  public String renderOutboundDataStream(byte [] data, 
                                         Logger logger, Level logLevel) {

    short [] sdata = new short [data.length];
    for (int i=0; i<data.length; i++) {
      // Bytes are signed in Java, so the mask maps each to 0..255 before widening; byte 0xFF
      // becomes 255, not -1.
      sdata[i] = (short)(data[i] & 0x00ff);
    }
    // Kept, with the flag below, so readObject can rebuild the same screen in a new PS after
    // deserialization.
    outbound = sdata;
    ((DS5250)(ps.GetDS())).processCommand(sdata,0,data.length);
    ps.endOfRecord();
    ps.unlockKeyboard();
    processOutOnReadObj = true;
    shell.setLogger(logger, logLevel);
    return shell.renderHTML(ps);
  }

  /**
    * Working mode only.  Renders output from live screen from host.
    */  
  public String renderECLPS(Logger logger, Level logLevel) {

    shell.setLogger(logger, logLevel);
    return shell.renderHTML(ps);
  }

  /**
    * Only valid if in working mode.  Resets 5250.
    */  
  public void doReset() {

    try {
      ps.SendKeys("[reset]");
    } catch (ECLErr e) {
      e.printStackTrace();
    }
  }

  /**
    * Getter for 5250 PS object.
    */
  public ECLPS getECLPS() {
    return ps;
  }

  /**
    * Runs the outbound data stream through the PS and returns any data the
    * session sent back in response, or null if none was sent.
  */
  public byte[] processOutboundDataStream(byte [] boundData) {

    // Cleared first so a null return means the session sent nothing during this call, never data
    // from an earlier one.
    inbound = null;
    short []sdata = new short [boundData.length];
    for (int i=0; i<boundData.length; i++) {
      sdata[i] = (short)(boundData[i] & 0x00ff);
    }
    ((DS5250)(ps.GetDS())).processCommand(sdata,0,boundData.length);
    return inbound;
  }

  /**
    * Captures data sent by the session, dropping the 10 leading and
    * 2 trailing bytes of the record.
   */
  public void transportHandler(TransportEvent te) {
    
    if ("send".equals(te.getType())) {
      int len = te.getLength();
      byte [] bytes = te.getBuffer();      
      // Keeps only the payload between the 10-byte header and 2-byte trailer; a send of length 30
      // yields 18 bytes copied from offset 10. Assumes the length is at least 12.
      inbound = new byte [len - 12];
      System.arraycopy(bytes, 10, inbound, 0, len-12);
    }
  }

  /**
    * Convenience method.  Processes the servlet request without changing the logger.
    * If an error occurs, returns null.
    * @return null if error, byte buffer to return to host otherwise
    */
  public byte [] getInboundDataStream(HttpServletRequest request) {
    return getInboundDataStream(request, null, null);
  }
  
  /**
    * Convenience method.  Processes the servlet request.
    * If an error occurs, returns null.
    * @param logger a new Logger instance
    * @param logLevel the level at which to output
    * @return null if error, byte buffer to return to host otherwise
    */
  public byte [] getInboundDataStream(HttpServletRequest request, Logger logger, Level logLevel) {
    // Cleared so that only data sent during this update is returned.
    inbound = null;
    // Working mode supplies its own screen, so readObject must not replay the last static data
    // stream.
    processOutOnReadObj = false;
    shell.setLogger(logger, logLevel);
    int result = shell.updateHost(ps, request);
    // Only a result of 0 counts as success; anything else returns null.
    if (result == 0) {
      return inbound;
    } else {
      return null;
    }
  }

  /*
    * Rebuilds the PS session and shell, which are transient, after deserialization.
    */
  private void readObject(ObjectInputStream stream) 
    throws IOException , ClassNotFoundException {
    // Must run first, because prop, outbound, handler, level and the flag are restored here and
    // the steps below use them.
    stream.defaultReadObject();
    try {
      // The restored properties must name this instance as the transport so sends reach its
      // transportHandler.
      prop.put("P_TRANSPORT", this);
      ps = (PS5250)(new ECLSession(prop)).GetPS();
    } catch (Exception e) {
      throw new IOException(e);
    }
    /* need to play ps data stream data through this again */
    if (processOutOnReadObj) {
      ((DS5250)(ps.GetDS())).processCommand(outbound, 0, outbound.length);
      ps.endOfRecord();
      ps.unlockKeyboard();
    }
    // Built after ps using the restored handler and level, matching init.
    shell = new ScreenRenderingInteractionShell(prop, handler, level);
  }

}
