/*
 * Renders a terminal presentation space as an HTML form and writes a submitted form back into it.
 * renderHTML walks the screen text one position at a time and swaps each input field's span for an
 * input named "f" plus the field's index in GetFields order; it then adds 25 submit buttons that
 * all share the name "aid". updateHost reads the same f-index parameters and the aid value, so the
 * field list must keep its order between rendering and submit. The constructor takes the form id,
 * portal mode and logging options from the Properties, and both methods log through the shared
 * logger at the shared level.
 */
package com.ibm.hi.component.screenrender;

import static com.ibm.hi.component.i5250.screenrender.ScreenRenderingInteraction5250.*;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLPS;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.logging.*;

import javax.servlet.http.HttpServletRequest;

/** Renders a presentation space as an HTML form and applies the submitted form to it. */
public class ScreenRenderingInteractionShell {

  public static final String PORTAL_ON = "on";
  public static final String PORTAL_OFF = "off";
  public static final String TRUE = "true";
  public static final String FALSE = "false";

  private final String formId;
  private final boolean portal;
  private Logger logger = Logger.getAnonymousLogger();
  /**
   * Level used for both methods' log messages; FINE unless the constructor or setLogger is given
   * another.
   */
  private Level level = Level.FINE;

  /** Reads the options; adds handler to the logger and logs at level, if not null. */
  public ScreenRenderingInteractionShell(Properties properties, Handler handler, Level level) {
    // Null when the property is absent, and then renderHTML adds no hidden input.
    formId = properties.getProperty(SCREENRENDER_FORMID);
    // Only the exact value "on" turns portal mode on; a missing or different value leaves it off.
    portal = PORTAL_ON.equals(properties.getProperty(SCREENRENDER_PORTAL));
    // The logger is passed as null, so only the level is replaced, and only if it is not null.
    setLogger(null, level);
    // ALL lets every message pass the logger's own check, which leaves filtering to the handlers.
    logger.setLevel(Level.ALL);
    if (handler != null) {
      logger.addHandler(handler);
    }
    if (TRUE.equals(properties.getProperty(SCREENRENDER_DO_LOGGING))) {
      try {
        logger.addHandler(new FileHandler(properties.getProperty(SCREENRENDER_LOGGING_LOCATION), true));
      } catch (IOException e) {
        // An IOException is only printed, and construction goes on without the file handler.
        e.printStackTrace();
      }
    }
  }

  /** Replaces the logger and the level, each if not null. */
  public void setLogger(Logger logger, Level level) {
    if (logger != null) {
      this.logger = logger;
    }
    if (level != null) {
      this.level = level;
    }
  }

  /** The screen as an HTML form: text, an input per input field, a submit per AID key. */
  public String renderHTML(ECLPS ps) {
    StringBuilder h = new StringBuilder("<form method=post><pre>");
    String screen = ps.GetText();
    List<ECLPS.Field> fields = ps.GetFields();
    // p walks screen positions and f indexes the next field not yet rendered; this relies on the
    // fields being sorted by start. Example: a field with start 100 and len 10 becomes one input
    // at p=100, p jumps to 109, and the loop's p++ resumes at 110.
    for (int p = 0, f = 0; p < screen.length(); p++) {
      h.append(p > 0 && p % ps.GetCols() == 0 ? "\n" : "");
      ECLPS.Field fd = f < fields.size() ? fields.get(f) : null;
      if (fd != null && fd.start == p) {
        // Password when the low three attribute bits are all set (0x27 & 7 = 7), otherwise text.
        // The post-increment names the first field f0.
        h.append(input((fd.attr & 7) == 7 ? "password" : "text", "f" + f++, text(screen, fd),
          " size=" + fd.len + " maxlength=" + fd.len));
        // The minus one is needed because the loop's p++ adds the last position.
        p += fd.len - 1;
      } else {
        h.append(escape(screen.substring(p, p + 1)));
      }
    }
    h.append("</pre>");
    // i=0 gives [enter] and 1..24 give [pf1]..[pf24]. A browser submits only the button that was
    // clicked, so "aid" carries one key.
    for (int i = 0; i < 25; i++) {
      h.append(input("submit", "aid", i == 0 ? "[enter]" : "[pf" + i + "]", ""));
    }
    h.append(formId == null ? "" : input("hidden", SCREENRENDER_FORMID, formId, "")).append("</form>");
    logger.log(level, "rendered screen");
    return portal ? h.toString() : "<html><body>" + h + "</body></html>";
  }

  /** Puts the submitted fields into ps and presses the request's AID key; 0 on success. */
  public int updateHost(ECLPS ps, HttpServletRequest request) {
    String screen = ps.GetText();
    List<ECLPS.Field> fields = ps.GetFields();
    for (int i = 0; i < fields.size(); i++) {
      ECLPS.Field fd = fields.get(i);
      String value = request.getParameter("f" + i);
      // A missing parameter is skipped. Comparing against the trimmed text, which is the value
      // renderHTML showed, keeps an untouched field from being rewritten.
      if (value != null && !value.equals(text(screen, fd))) {
        ps.SetText(fd, value);
      }
    }
    String aid = request.getParameter("aid");
    int result = 0;
    try {
      // With no aid, an empty string is sent. Any ECLErr turns the result into 1.
      ps.SendKeys(aid == null ? "" : aid);
    } catch (ECLErr e) {
      result = 1;
    }
    logger.log(level, "updateHost " + aid + ": " + result);
    return result;
  }

  private static String text(String screen, ECLPS.Field fd) {
    // The field's span with trailing whitespace removed, e.g. "USER      " gives "USER".
    return screen.substring(fd.start, fd.start + fd.len).replaceAll("\\s+$", "");
  }

  private static String input(String type, String name, String value, String more) {
    return "<input type=" + type + " name=" + name + " value=\"" + escape(value) + "\"" + more + ">";
  }

  private static String escape(String s) {
    // & must be replaced first, or the & of the entities added later would be escaped again.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
