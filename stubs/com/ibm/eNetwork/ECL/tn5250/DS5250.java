// Stand-in for the outside terminal-emulation library.
package com.ibm.eNetwork.ECL.tn5250;

import com.ibm.eNetwork.ECL.ECLPS;
import java.util.Arrays;

/** The 5250 data stream parser of a presentation space. */
public class DS5250 extends ECLPS {

  /** Runs a record's 5250 data through the presentation space. */
  public void processCommand(short[] d, int i, int length) {
    int end = i + length;
    while (i + 1 < end) {
      if (d[i++] != 0x04) {
        continue;
      }
      int cmd = d[i++];
      if (cmd == 0x40) {
        Arrays.fill(buf, (byte) 0);
        fields.clear();
        cursor = 0;
      } else if (cmd == 0x11) {
        i = write(d, i + 2, end);
      } else if (cmd == 0x42 || cmd == 0x52) {
        read = cmd;
        locked = false;
        i += 2;
      } else if (cmd == 0x62) {
        send(buf.clone());
      }
    }
  }

  private int write(short[] d, int i, int end) {
    int at = 0;
    while (i < end && d[i] != 0x04) {
      int b = d[i++];
      if (b == 0x11 || b == 0x13 || b == 0x02) {
        int to = (d[i] - 1) * cols + d[i + 1] - 1;
        i += 2;
        if (b == 0x13) {
          cursor = to;
        } else if (b == 0x02) {
          Arrays.fill(buf, at, to + 1, (byte) d[i++]);
          at = to + 1;
        } else {
          at = to;
        }
      } else if (b == 0x1D) {
        Field f = new Field();
        if (d[i] >= 0x40 && d[i] <= 0x7F) {
          f.ffw = d[i] << 8 | d[i + 1];
          i += 2;
        }
        while (d[i] >= 0x80 && d[i] <= 0xBF) {
          i += 2;
        }
        f.attr = d[i];
        buf[at++] = (byte) d[i];
        f.start = at;
        f.len = d[i + 1] << 8 | d[i + 2];
        i += 3;
        if (f.ffw != 0) {
          fields.add(f);
        }
      } else {
        buf[at++] = (byte) b;
      }
    }
    fields.sort((x, y) -> x.start - y.start);
    return i;
  }
}
