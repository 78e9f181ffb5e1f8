/*
 * Stores numbered settings in a ten-slot array, with bit 1 << id of a mask marking each id that
 * was set. The typed getters return a value only when its bit is set and a default otherwise;
 * merge copies only the set entries of another instance.
 */
package http2;

import java.util.Arrays;

public final class Settings{
   private final int[]  values;
   private static final int maxEntries    = 10;
   static final int     headerTableSize   = 1;
   static final int     initialSize = 7;
   static final int     maxFrameSize   = 5;
   private static final int maxHeaderListSize = 6;
   private int          flags;
   
   {         
      // Slots are indexed directly by setting id.
      this.values = new int[maxEntries];
   }
  
    void                 clear() {
         flags = 0;
         Arrays.fill(values, 0);
    }
   
    int                  get(int id) {
         // Returns the raw slot whether or not the id is set; ids outside 0 to 9 throw.
         return values[id];
    }
   
    int                  getHeaderTableSize() {
      // Bit 2 is 1 << headerTableSize; an unset value yields -1.
      return (flags & 2) != 0 ? values[headerTableSize] : -1;
    }
     
    int                  getInitialWindowSize() {
      // Bit 0x80 is 1 << initialSize; an unset value yields 65535.
      return (flags & 0x80) != 0 ? values[initialSize] : 65535;
    }
   
    int                  getMaxFrameSize(int defaultValue) {
      // Bit 0x20 is 1 << maxFrameSize.
      return (flags & 0x20) != 0 ? values[maxFrameSize] : defaultValue;
    }
   
    int                  getMaxHeaderListSize(int defaultValue) {
      // Bit 0x40 is 1 << maxHeaderListSize.
      return (flags & 0x40) != 0 ? values[maxHeaderListSize] : defaultValue;
    }

    boolean              isSet(int id) {
         return (flags & 1 << id) != 0;
    }

    void                 merge(Settings peerSettings) {
         for (int i = 0; i < maxEntries; ++i)
           if (peerSettings.isSet(i)) set(i, peerSettings.get(i));
    }
  
    Settings              set(int id, int value) {
      // Out-of-range ids are ignored, and the call still returns this for chaining.
      if (id >= 0 && id < values.length) {
        flags |= 1 << id;
        values[id] = value;
        }
      return this;
    }
   
    int                  size() {
      // Counts the set ids, not the nonzero values.
      return Integer.bitCount(flags);
    }
}
