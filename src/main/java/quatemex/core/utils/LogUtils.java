/*
 * Routes log and debug messages to the basic logger of the service obtained through the SPI; debug
 * output is dropped unless the Debug property is set. parseMessage fills "{}" placeholders with
 * the arguments in order and, when a trailing Throwable has no placeholder left, appends its stack
 * trace.
 */
package quatemex.core.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import quatemex.core.properties.GuardProperties;
import quatemex.spi.QuateMexSPI;

public class LogUtils {

  public static void log(String msg, Object... args) {
    QuateMexSPI.getQuateMexService().getLoggingService().getBasicLogger().log(msg, args);
  }

  public static void log(Exception e) {
    log("Exception occurred: ", e);
  }

  public static void logFormatted(String msg, Object... args) {
    // The message reaches the logger already formatted with String.format and with an empty
    // argument array.
    log(String.format(msg, args));
  }

  public static void debug(String msg, Object... args) {
    if (!GuardProperties.Debug) {
      return;
    }

    QuateMexSPI.getQuateMexService().getLoggingService().getBasicLogger().debug(msg, args);
  }

  public static void debug(Exception e) {
    debug("Exception occurred: ", e);
  }

  public static void debugFormatted(String msg, Object... args) {
    debug(String.format(msg, args));
  }

  /**
   * String formatting like Slf4j-Logger
   * @param message message to be formatted
   * @param args references what will be placed to {@code message}
   * @return formatted string like Slf4j-Logger
   */
  @SuppressWarnings({"ThrowablePrintedToSystemOut"})
  public static String parseMessage(String message,
      Object... args) {

    StringBuilder sb = new StringBuilder(message);

    boolean containsUnformatted = false;

    for (int i = 0; i < args.length; i++) {
      int inx;
      // Stops at the first argument that finds no placeholder, so later arguments are not
      // inserted; e.g. "a {} b" with args (1, 2) gives "a 1 b" and marks the message as having
      // unformatted arguments.
      if ((inx = sb.indexOf("{}")) < 0) {
        containsUnformatted = true;
        break;
      }

      Object arg = args[i];
      // A null argument is written as the text <null>.
      sb.replace(inx, inx + 2, arg != null ? arg.toString() : "<null>");
    }

    if (containsUnformatted) {
      // Only the last argument is checked, so a Throwable gets its stack trace only when it comes
      // last and has no placeholder; args is non-empty here because the flag is set only inside
      // the loop.
      Object last = args[args.length - 1];
      if (last instanceof Throwable) {
        Throwable e = (Throwable) last;

        sb.append(System.lineSeparator());

        // The trace is written to memory; the catch is needed only because closing a StringWriter
        // declares IOException.
        try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
          e.printStackTrace(pw);
          sb.append(sw.toString());
        } catch (IOException ignored) {
        }
      }
    }

    return sb.toString();
  }

}
