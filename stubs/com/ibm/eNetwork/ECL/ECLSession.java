// Stand-in for the outside terminal-emulation library.
package com.ibm.eNetwork.ECL;

import com.ibm.eNetwork.ECL.tn5250.PS5250;
import com.ibm.eNetwork.beans.HOD.event.TransportListener;
import java.util.Properties;

/** A session that connects nowhere. */
public class ECLSession {
  private final ECLPS ps = new PS5250();

  /** Makes a 24 x 80 screen that sends to the P_TRANSPORT listener. */
  public ECLSession(Properties properties) {
    ps.transport = (TransportListener) properties.get("P_TRANSPORT");
  }

  /** The presentation space. */
  public ECLPS GetPS() {
    return ps;
  }
}
