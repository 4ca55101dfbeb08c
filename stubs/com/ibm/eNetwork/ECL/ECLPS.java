// Stand-in for the outside terminal-emulation library.
package com.ibm.eNetwork.ECL;

import com.ibm.eNetwork.beans.HOD.event.TransportEvent;
import com.ibm.eNetwork.beans.HOD.event.TransportListener;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A presentation space: screen buffer, input fields, cursor and keyboard. */
public class ECLPS {
  private static final Charset CP037 = Charset.forName("Cp037");
  protected final int cols = 80;
  protected final byte[] buf = new byte[24 * cols];
  protected final List<Field> fields = new ArrayList<>();
  protected int cursor, read;
  protected boolean locked = true;
  TransportListener transport;

  /** An input field. */
  public static class Field {
    /** First data position, length, FFW, attribute. */
    public int start, len, ffw, attr;
  }

  /** Columns of the screen. */
  public int GetCols() {
    return cols;
  }

  /** The screen's text; attributes and nulls show as blanks. */
  public String GetText() {
    return new String(buf, CP037).replaceAll("[\\x00-\\x1F\\x7F-\\x9F]", " ");
  }

  /** The input fields in screen order. */
  public List<Field> GetFields() {
    return fields;
  }

  /** Puts text into a field, cut to its length and padded with nulls, and sets its MDT. */
  public void SetText(Field f, String text) {
    System.arraycopy(Arrays.copyOf(text.getBytes(CP037), f.len), 0, buf, f.start, f.len);
    f.ffw |= 0x0800;
  }

  /** [reset] unlocks the keyboard; an AID key answers the armed read, then locks it. */
  public void SendKeys(String keys) throws ECLErr {
    if ("[reset]".equals(keys)) {
      locked = false;
      return;
    }
    int n = keys.matches("\\[pf([1-9]|1\\d|2[0-4])]") ? Integer.parseInt(keys.replaceAll("\\D", "")) : 0;
    int aid = n > 12 ? 0xA4 + n : n > 0 ? 0x30 + n : "[enter]".equals(keys) ? 0xF1
      : "[pageup]".equals(keys) ? 0xF4 : "[pagedn]".equals(keys) ? 0xF5 : 0;
    if (locked || aid == 0) {
      throw new ECLErr(keys);
    }
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    o.write(cursor / cols + 1);
    o.write(cursor % cols + 1);
    o.write(aid);
    boolean mdt = fields.stream().anyMatch(f -> (f.ffw & 0x0800) != 0);
    for (Field f : fields) {
      int end = f.start + f.len;
      if (read == 0x42 && mdt) {
        o.write(buf, f.start, f.len);
      } else if (read != 0x42 && (f.ffw & 0x0800) != 0) {
        while (end > f.start && buf[end - 1] == 0) {
          end--;
        }
        o.write(0x11);
        o.write(f.start / cols + 1);
        o.write(f.start % cols + 1);
        o.write(buf, f.start, end - f.start);
      }
    }
    send(o.toByteArray());
    read = 0;
    locked = true;
  }

  // Frames data as a telnet 5250 record for the transport.
  protected void send(byte[] data) {
    int n = data.length + 10;
    byte[] r = Arrays.copyOf(new byte[] {(byte) (n >> 8), (byte) n, 0x12, (byte) 0xA0, 0, 0, 4, 0, 0, 3}, n + 2);
    System.arraycopy(data, 0, r, 10, data.length);
    r[n] = (byte) 0xFF;
    r[n + 1] = (byte) 0xEF;
    transport.transportHandler(new TransportEvent("send", r));
  }
}
