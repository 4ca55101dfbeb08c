/*
 * Tests ScreenRenderingInteraction5250 against the recorded screen in
 * src/test/resources/signon.5250. view renders the recording, optionally logging at INFO. submit
 * builds a mock request that fills f0 with "A" and presses the given aid key. The tests cover
 * rendering and logging, answering host records, one answer per host read, reset, serialization
 * and the property options.
 */
package com.ibm.hi.component.i5250.screenrender;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ScreenRenderingInteraction5250Test {
  /**
   * Expected result of submit("[enter]") after a fresh view or a reset.
   */
  static final byte[] ANSWER = {3, 16, (byte) 0xF1, 0x11, 3, 16, (byte) 0xC1};
  /**
   * JUnit 4 creates a new instance for each test method, so every test starts with an unused
   * renderer.
   */
  ScreenRenderingInteraction5250 s = new ScreenRenderingInteraction5250(new Properties());

  String view(Logger log) throws IOException {
    return s.renderOutboundDataStream(Files.readAllBytes(Paths.get("src/test/resources/signon.5250")), log, Level.INFO);
  }

  byte[] submit(String aid) {
    MockHttpServletRequest r = new MockHttpServletRequest();
    r.addParameter("f0", "A");
    r.addParameter("aid", aid);
    return s.getInboundDataStream(r);
  }

  @Test public void viewsRecordedScreen() throws Exception {
    var logged = new ArrayList<Level>();
    // Captures the level of each record the renderer logs instead of writing it anywhere.
    String html = view(new Logger(null, null) {
      public void log(LogRecord r) {
        logged.add(r.getLevel());
      }
    });
    assertTrue(html.matches("(?s)<html>.*Sign On.*User.*=text.*Password.*=password.*"));
    // Exactly one record, at the INFO level that view passes.
    assertEquals(List.of(Level.INFO), logged);
  }

  @Test public void answersHostRecordAtOnce() throws Exception {
    view(null);
    // A record that asks for a reply gets the reply bytes back at once; a record that only writes
    // to the screen gives null.
    assertEquals((byte) 0xE2, s.processOutboundDataStream(new byte[] {4, 0x62})[1]);
    assertNull(s.processOutboundDataStream(new byte[] {4, 0x11, 0, 0, 0x11, 2, 2, (byte) 0xC8, (byte) 0xC9}));
    // The text written by the previous record shows in the rendered screen.
    assertTrue(s.renderECLPS(null, null).contains("\n HI "));
  }

  @Test public void submitsAndResets() throws Exception {
    view(null);
    // Without an aid, nothing is returned and the pending read is not used up, since the next
    // [enter] still answers.
    assertNull(submit(null));
    assertArrayEquals(ANSWER, submit("[enter]"));
    // A second [enter] before any new host read gives null, and doReset makes the same answer
    // possible again.
    assertNull(submit("[enter]"));
    s.doReset();
    assertArrayEquals(ANSWER, submit("[enter]"));
  }

  @Test public void survivesSerialization() throws Exception {
    String html = view(null);
    var b = new ByteArrayOutputStream();
    new ObjectOutputStream(b).writeObject(s);
    // Round-trips s through Java serialization; the rendering must match exactly and a submit must
    // still work.
    s = (ScreenRenderingInteraction5250) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
    assertEquals(html, s.renderECLPS(null, null));
    assertArrayEquals(ANSWER, submit("[enter]"));
  }

  @Test public void readsOptions() throws Exception {
    File log = File.createTempFile("screen", ".log");
    var p = new Properties();
    p.load(new StringReader("screenRenderPortal=on\nscreenRenderFormId=f1\nscreenRenderDoLogging=true"));
    // Set with put because Properties.load would treat backslashes in a file path as escapes.
    p.put("screenRenderLoggingLocation", log.getPath());
    var html = new ScreenRenderingInteraction5250(p).renderECLPS(null, null);
    // Portal mode leaves out the html wrapper, even on a renderer that has loaded no screen.
    assertFalse(html.contains("<html"));
    assertTrue(html.contains("name=screenRenderFormId value=\"f1\""));
    assertTrue(log.length() > 0);
  }
}
