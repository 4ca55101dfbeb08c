// Stand-in for the outside terminal-emulation library.
package com.ibm.eNetwork.beans.HOD.event;

/** Takes the records a session sends. */
public interface TransportListener {

  /** Called with each record. */
  void transportHandler(TransportEvent te);
}
