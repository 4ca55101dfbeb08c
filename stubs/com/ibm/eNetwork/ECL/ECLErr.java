// Stand-in for the outside terminal-emulation library.
package com.ibm.eNetwork.ECL;

/** A refused request to the presentation space. */
public class ECLErr extends Exception {

  /** Makes the error. */
  public ECLErr(String message) {
    super(message);
  }
}
