package com.calnevia.internal.encoding;

import com.calnevia.internal.PureLogger;

/**
 * Applies rules decoding Eddystone URLs.
 */
public class EddystoneUrl {

  public static final byte PREFIX_MIN = 0x00;
  public static final byte PREFIX_MAX = 0x03;

  public static final byte EXPANSION_MIN = 0x00;
  public static final byte EXPANSION_MAX = 0x0d;


  /**
   * URL schemes that are prepended to the decoded url string.
   */
  public static final String[] URL_PREFIXES =
      {
          "http://www.",
          "https://www.",
          "http://",
          "https://"
      };

  /**
   * Expansions for encoded URL suffixes.
   */
  public static final String[] URL_SUFFIXES =
      {
          ".com/",
          ".org/",
          ".edu/",
          ".net/",
          ".info/",
          ".biz/",
          ".gov/",
          ".com",
          ".org",
          ".edu",
          ".net",
          ".info",
          ".biz",
          ".gov"
      };


  // values in the following ranges are skipped while decoding.

  public static final short RESERVED_LOW_START = 0x0e;
  public static final short RESERVED_LOW_END = 0x20;

  public static final short RESERVED_HIGH_START = 0x7f;
  public static final short RESERVED_HIGH_END = 0xff;

  private static String TAG = "com.calnevia.internal.g.c";

  /**
   * Decode a URL such as <pre>
   * <![CDATA[
   * [0x00, 0x65, 0x78, 0x61, 0x6d, 0x70, 0x6c, 0x65, 0x03]
   * ]]>
   * </pre>
   * Using the Eddystone URL rules, such that 0x00 is a prefix
   * for "http://www." 0x65 = "e" 0x78" = "x", etc...
   *
   * @param in Byte array containing URL bytes to decode, according to Eddystone spec.
   * @return Decoded String, or empty string on error.
   */
  public static String decodeUrl(byte... in) {
    try {

      String result = "";

      // loop through the raw bytes, decoding them according there position and value.
      for (short i = 0; i < in.length; i++) {

        // loop resets each time
        int value = in[i] & 0xff;

        // always set the prefix on first value
        if (i == 0 && value >= PREFIX_MIN && value <= PREFIX_MAX) {
          result += URL_PREFIXES[value];
        }

        // ignore valid reserved values
        else if ((value >= RESERVED_LOW_START && value <= RESERVED_LOW_END)
            || (value >= RESERVED_HIGH_START && value <= RESERVED_HIGH_END)) {
          continue;
        }

        // encoded values based on .'s
        else if (value >= EXPANSION_MIN && value <= EXPANSION_MAX) {
          result += URL_SUFFIXES[value];
        }

        // regular 8-bit ascii characters
        else {
          // Reached by printable bytes from 0x21 to 0x7e.
          result += (char) value;
        }

      }
      return result;

    } catch (Exception e) {
      PureLogger.warnWithCause(TAG, "Unable to parse EddystoneUri", e);
      return "";
    }
  }
}
