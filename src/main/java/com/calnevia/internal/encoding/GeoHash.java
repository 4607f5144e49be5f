package com.calnevia.internal.encoding;

/**
 * The type Geo hash.
 */
public class GeoHash {

  private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

  /**
   * One bisection step: returns 1 and raises the lower bound to the midpoint when n is in the
   * upper half, otherwise returns 0 and lowers the upper bound. A value exactly on the midpoint
   * counts as upper.
   */
  private static int narrowRange(double n, double[] in) {
    int bit = 0;
    double mid = midpoint(in);
    if (n >= mid) {
      bit = 1;
      narrowRangeFromBit(1, in);
    } else {
      narrowRangeFromBit(0, in);
    }
    return bit;
  }

  private static void narrowRangeFromBit(int bi, double[] in) {
    double mid = midpoint(in);
    if (bi > 0) {
      in[0] = mid;
    } else {
      in[1] = mid;
    }
  }

  private static double midpoint(double[] in) {
    return (in[0] + in[1]) / 2D;
  }

  /**
   * Encode a pair of lat/lon into a geoHash string of a given precision.
   *
   * @param geoHashLat Latitude for which to generate GeoHash value.
   * @param geoHashLon Longitude for which to generate GeoHash value.
   * @param hashPrec   Precision with which GeoHash value is generated.
   * @return GeoHash string with hashPrec characters.
   */
  public static String encode(double geoHashLat, double geoHashLon, int hashPrec) {
    // initialize containers for min/max values for both lon/lat
    double[] lat = new double[]{-90.0, 90.0};
    // The arrays are narrowed in place as bits are produced.
    double[] lon = new double[]{-180.0, 180.0};

    // initialize our pointers
    boolean isEven = true;
    int bit = 0;
    int ch = 0;

    StringBuilder geoHash = new StringBuilder();
    // Five bits are produced per character, starting with a longitude bit and then alternating
    // with latitude. A hashPrec of 0 or less returns an empty string.
    while (geoHash.length() < hashPrec) {

      // track 5 bits for our base32 index
      if (isEven) {
        ch = (ch << 1) | narrowRange(geoHashLon, lon);
      } else {
        ch = (ch << 1) | narrowRange(geoHashLat, lat);
      }

      // flip the isEven value to alternate lon/lat
      isEven = !isEven;

      // 5 bits per geoHash character
      if (bit < 4) {
        bit++;
      } else {
        // once we've tracked 5 bits, we pick the corresponding character
        geoHash.append(BASE32.charAt(ch));

        // reset for the next round
        bit = 0;
        ch = 0;
      }
    }

    return geoHash.toString();
  }

}
