// Stand-in for the outside terminal-emulation library.
package com.ibm.eNetwork.ECL.tn5250;

/** A 5250 presentation space; it is its own data stream parser. */
public class PS5250 extends DS5250 {

  /** Its data stream parser. */
  public DS5250 GetDS() {
    return this;
  }

  /** Called after each record. */
  public void endOfRecord() {
  }

  /** Unlocks the keyboard. */
  public void unlockKeyboard() {
    locked = false;
  }
}
