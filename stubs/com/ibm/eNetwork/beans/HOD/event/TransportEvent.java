// Stand-in for the outside terminal-emulation library.
package com.ibm.eNetwork.beans.HOD.event;

/** A record a session hands to its transport. */
public class TransportEvent {
  private final String type;
  private final byte[] buffer;

  /** Makes the event. */
  public TransportEvent(String type, byte[] buffer) {
    this.type = type;
    this.buffer = buffer;
  }

  /** The kind of event, such as "send". */
  public String getType() {
    return type;
  }

  /** The record. */
  public byte[] getBuffer() {
    return buffer;
  }

  /** The record's length. */
  public int getLength() {
    return buffer.length;
  }
}
