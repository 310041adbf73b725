/*
 * Holds a repeated field 1 of StrategyConfig messages in protocol-buffer wire format, with methods
 * to size it, write it and parse it. Parsing appends to the existing items instead of replacing
 * them. Tags other than field 1 go to UnknownFieldUtil. computeSerializedSize and writeTo walk the
 * array the same way and skip null entries, so the two must stay in step.
 */
package com.dorbetor.store;

import java.io.IOException;

public final class RepeatedMessage extends ProtoMessage {
   /**
    * Created lazily by emptyArray with double-checked locking; volatile makes the new array
    * visible to other threads.
    */
   private static volatile RepeatedMessage[] EMPTY_ARRAY;
   public StrategyConfig[] items;

   public RepeatedMessage() {
      // Starts with an empty items array and cachedSize -1.
      this.clear();
   }

   public static RepeatedMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return ProtoMessage.mergeFrom(new RepeatedMessage(), data);
   }

   public static RepeatedMessage parseFrom(CodedInputStream input) throws IOException {
      return (new RepeatedMessage()).mergeFrom(input);
   }

   public static RepeatedMessage[] emptyArray() {
      if (EMPTY_ARRAY == null) {
         synchronized (LockHolder.LAZY_INIT_LOCK) {
            if (EMPTY_ARRAY == null) {
               EMPTY_ARRAY = new RepeatedMessage[0];
            }
         }
      }

      return EMPTY_ARRAY;
   }

   @Override
   public int computeSerializedSize() {
      int size;
      label38:
      {
         size = super.computeSerializedSize();
         StrategyConfig[] itemArray = this.items;
         if (itemArray != null && itemArray.length > 0) {
            int i = 0;

            while (true) {
               StrategyConfig[] currentItems = this.items;
               if (i >= currentItems.length) {
                  break label38;
               }

               StrategyConfig item = currentItems[i];
               if (item != null) {
                  // Each non-null item adds its tag, its length prefix and its body; null entries
                  // add nothing, as in writeTo.
                  size += CodedOutputStream.computeMessageSize(1, item);
               }

               ++i;
            }
         }
      }

      return size;
   }

   public RepeatedMessage clear() {
      this.items = StrategyConfig.emptyArray();
      this.cachedSize = -1;
      return this;
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      StrategyConfig[] itemArray = this.items;
      if (itemArray != null && itemArray.length > 0) {
         int i = 0;

         while (true) {
            StrategyConfig[] currentItems = this.items;
            if (i >= currentItems.length) {
               break;
            }

            StrategyConfig item = currentItems[i];
            if (item != null) {
               output.writeMessage(1, item);
            }

            ++i;
         }
      }

      // Base-class output is written after field 1.
      super.writeTo(output);
   }

   @Override
   public RepeatedMessage mergeFrom(CodedInputStream input) throws IOException {
      while (true) {
         int tag = input.readTag();
         if (tag != 0) {
            // Tag 10 is field 1, wire type 2 (length-delimited): (1 << 3) | 2.
            if (tag != 10) {
               // Other tags are skipped; a false result stops parsing and returns the message as
               // read so far.
               if (UnknownFieldUtil.parseUnknownField(input, tag)) {
                  continue;
               }

               return this;
            }

            // tag now holds the count of consecutive field-1 entries; e.g. 2 old items and 3
            // counted give an array of 5, with new messages parsed into slots 2, 3 and 4.
            tag = UnknownFieldUtil.getRepeatedFieldArrayLength(input, 10);
            StrategyConfig[] oldItems = this.items;
            int index;
            if (oldItems == null) {
               index = 0;
            } else {
               index = oldItems.length;
            }

            StrategyConfig[] newItems = new StrategyConfig[tag + index];
            if (index != 0) {
               System.arraycopy(oldItems, 0, newItems, 0, index);
            }

            // All but the last element are followed by another tag to consume
            while (index < newItems.length - 1) {
               newItems[index] = new StrategyConfig();
               input.readMessage(newItems[index]);
               input.readTag();
               ++index;
            }

            // The last element reads no tag after it, so the outer loop reads the next tag itself.
            newItems[index] = new StrategyConfig();
            input.readMessage(newItems[index]);
            this.items = newItems;
            continue;
         }

         // A tag of 0 means the end of input.
         return this;
      }
   }
}
