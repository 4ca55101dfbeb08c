/*
 * Small test server that shows a recorded screen in a browser. main loads the file named by
 * args[0] and starts Jetty with sessions on localhost at the port in args[1]. A GET gives the
 * session a fresh ScreenRenderingInteraction5250 and renders the recording. Any other method turns
 * the submitted form into inbound bytes, prints them as hex, and shows the current screen.
 */
package com.ibm.hi.component.i5250.screenrender;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import javax.servlet.http.*;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** Serves a recorded screen on localhost. Arguments: screen file, port. */
public class Example extends HttpServlet {
  static byte[] screen;

  protected void service(HttpServletRequest q, HttpServletResponse r) throws IOException {
    // Null until a GET in this session stores it, so any other request needs an earlier GET.
    var s = (ScreenRenderingInteraction5250) q.getSession().getAttribute("s");
    String page;
    if (q.getMethod().equals("GET")) {
      s = new ScreenRenderingInteraction5250(new Properties());
      q.getSession().setAttribute("s", s);
      page = s.renderOutboundDataStream(screen);
    } else {
      byte[] in = s.getInboundDataStream(q);
      // "null" when no bytes come back; otherwise lowercase hex bytes separated by spaces.
      page = in == null ? "null" : HexFormat.ofDelimiter(" ").formatHex(in);
      System.out.println(page);
      page += s.renderECLPS(null, null);
    }
    r.setContentType("text/html");
    r.getWriter().print(page);
  }

  public static void main(String[] args) throws Exception {
    screen = Files.readAllBytes(Paths.get(args[0]));
    Server server = new Server(new InetSocketAddress("localhost", Integer.parseInt(args[1])));
    // SESSIONS turns on HttpSession support, which service needs for getSession.
    new ServletContextHandler(server, "/", ServletContextHandler.SESSIONS).addServlet(Example.class, "/");
    server.start();
  }
}
