package com.calnevia.internal.encoding;

/**
 * Utilities for extracting varying length data types and casting them as hex, binary, etc.
 */

public class HexUtil {


  final static private char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
  final static private char[] HEX_LOWER = "0123456789abcdef".toCharArray();

  /**
   * Joins two hex strings with an "0x" prefix.
   *
   * @param front the front
   * @param end   the end
   * @return the string
   */
  public static String joinHexPrefixed(String front, String end) {
    int frontStart = front.startsWith("0x") ? 2 : 0;
    int endStart = end.startsWith("0x") ? 2 : 0;
    return "0x" + front.substring(frontStart) + end.substring(endStart);
  }

  /**
   * Every byte is followed by a colon, including the last one. trim() does not remove it, so
   * {0x0a, 0xff} gives "0a:ff:".
   */
  public static String toColonHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (int b = 0; b < bytes.length; b++) {
      sb.append(String.format("%02x", bytes[b]));
      sb.append(":");
    }
    return sb.toString().trim();
  }

  /**
   * Read uint 16 int.
   *
   * @param buffer the buffer
   * @param offset the offset
   * @return the int
   */
  public static int readUint16(byte[] buffer, int offset) {
    // Big-endian. Masking with 0xff stops sign extension, so {0x12, 0x34} gives 0x1234 = 4660.
    return (0x00ff & buffer[offset + 0]) << 8
        | (0x00ff & buffer[offset + 1]) << 0;
  }

  /**
   * Read uint 32 int.
   *
   * @param buffer the buffer
   * @param offset the offset
   * @return the int
   */
  public static int readUint32(byte[] buffer, int offset) {
    // Big-endian. When the first byte is 0x80 or higher, the int result is negative. Use
    // readUint32Long to get the unsigned value.
    return (0x000000ff & buffer[offset + 0]) << 24
        | (0x000000ff & buffer[offset + 1]) << 16
        | (0x000000ff & buffer[offset + 2]) << 8
        | (0x000000ff & buffer[offset + 3]) << 0;
  }

  /**
   * Read uint 32 long long.
   *
   * @param buffer the buffer
   * @param offset the offset
   * @return the long
   */
  public static long readUint32Long(byte[] buffer, int offset) {
    // Each byte is widened to long before shifting, so {0xff, 0xff, 0xff, 0xff} gives 4294967295
    // rather than -1.
    return (long) (0x000000ff & buffer[offset + 0]) << 24
        | (long) (0x000000ff & buffer[offset + 1]) << 16
        | (long) (0x000000ff & buffer[offset + 2]) << 8
        | (long) (0x000000ff & buffer[offset + 3]) << 0;
  }

  /**
   * Read a signed 8 big endian decimal within a fixed point, 2 byte structure.
   *
   * @param buffer the buffer
   * @param offset the offset
   * @return the float
   */
  public static float readFixed8_8(byte[] buffer, int offset) {
    // The whole part is the signed first byte and the fraction is the unsigned second byte divided
    // by 256. For example, {0x01, 0x80} gives 1.5.
    int unsigned = (0xff & buffer[offset + 1]);
    return (float) (buffer[offset] + (float) unsigned / 256);
  }

  /**
   * To hex string.
   *
   * @param bytes     the bytes
   * @param hexUpCase the hex up case
   * @return the string
   */
  public static String toHex(byte[] bytes, boolean hexUpCase) {
    if (bytes == null) {
      return null;
    }
    char[] hexChars = (hexUpCase ? HEX_UPPER : HEX_LOWER);
    char[] chars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;
      chars[j * 2] = hexChars[(v & 0xF0) >> 4];
      chars[j * 2 + 1] = hexChars[v & 0x0F];
    }
    return new String(chars);
  }

  /**
   * Copy range byte [ ].
   *
   * @param src       the src
   * @param fromIndex the from index
   * @param toIndex   the to index
   * @return the byte [ ]
   */
  public static byte[] copyRange(byte[] src, int fromIndex, int toIndex) {
    // Returns null instead of throwing when the input is null, an index is negative, the range is
    // reversed, or the range runs past the end of src. fromIndex is inclusive and toIndex is
    // exclusive.
    if (src == null || fromIndex < 0 || toIndex < 0)
      return null;
    int to = toIndex - fromIndex;
    if (to < 0) {
      return null;
    }
    if (src.length < fromIndex + to) {
      return null;
    }
    byte[] result = new byte[to];
    System.arraycopy(src, fromIndex, result, 0, to);
    return result;
  }

}
