/*
 * Finds an image's type or orientation by asking a list of header parsers in order and returning
 * the first answer that is not the unknown value. Each public overload wraps its source (an
 * InputStream, a ParcelFileDescriptorRewinder or a ByteBuffer) in a small reader lambda. The
 * lambda runs one parser and then rewinds the source, so the next parser starts again from the
 * beginning. getOrientationInternal and getTypeInternal own the loop, and the readers own the
 * rewinding. A null stream or buffer returns -1 or UNKNOWN at once, and an empty parser list gives
 * the same results.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {



  public static int getOrientation(
      final List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }

    final InputStream toUse;
    // A stream without mark support is wrapped in a buffered stream that draws its buffer from
    // byteArrayPool, because the reset after each parser needs a mark.
    if (!is.markSupported()) {
      toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
    } else {
      toUse = is;
    }

    // Marked so that each parser can reset the stream to its start.
    toUse.mark(5 * 1024 * 1024);
    // reset runs in finally, so a parser that throws still leaves the stream at the mark. Per the
    // InputStream contract, reset may fail once a parser has read past the 5 * 1024 * 1024 =
    // 5,242,880 byte read limit.
    return getOrientationInternal(
        parsers,
        parser -> {
          try {
            return parser.getOrientation(toUse, byteArrayPool);
          } finally {
            toUse.reset();
          }
        });
  }

  public static int getOrientation(
      List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return getOrientationInternal(
        parsers,
        parser -> {
          RecyclableBufferedInputStream is = null;
          // No mark is used here: each parser gets its own buffered FileInputStream opened on the
          // descriptor that rewindAndGet returns.
          try {
            is =
                new RecyclableBufferedInputStream(
                    new FileInputStream(
                        parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                    byteArrayPool);
            return parser.getOrientation(is, byteArrayPool);
          } finally {
            if (is != null) {
              // Hands the pooled buffer back to byteArrayPool before rewindAndGet is called again.
              is.release();
            }
            // Called after every parser, whether it returned or threw, and its return value is
            // discarded, so the next parser opens its stream after this rewind.
            parcelFileDescriptorRewinder.rewindAndGet();
          }
        });
  }

  public static ImageHeaderParser.ImageType getType(
      final List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    final InputStream toUse;
    if (!is.markSupported()) {
      toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
    } else {
      toUse = is;
    }

    // Marked so that each parser can reset the stream to its start.
    toUse.mark(5 * 1024 * 1024);
    // Follows the same mark-and-reset scheme as the stream orientation overload, but
    // parser.getType takes no pool.
    return getTypeInternal(
      parsers,
      parser -> {
        try {
          return parser.getType(toUse);
        } finally {
          toUse.reset();
        }
      });
  }

  public static ImageHeaderParser.ImageType getType(
      final List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    // Follows the same per-parser stream and rewind scheme as the descriptor orientation overload.
    return getTypeInternal(
      parsers,
      parser -> {
        RecyclableBufferedInputStream is = null;
        try {
          is =
              new RecyclableBufferedInputStream(
                  new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                  byteArrayPool);
          return parser.getType(is);
        } finally {
          if (is != null) {
            is.release();
          }
          parcelFileDescriptorRewinder.rewindAndGet();
        }
      });
  }

  public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer,
      final ArrayPool byteAllocator)
      throws IOException {
    if (byteBuffer == null) {
      return -1;
    }

    return getOrientationInternal(
        parsers,
        parser -> {
          try {
            return parser.getOrientation(byteBuffer, byteAllocator);
          } finally {
            // Rewinding the buffer in finally gives the next parser the same bytes without copying
            // them.
            ByteBufferUtil.rewind(byteBuffer);
          }
        });
  }

  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer)
      throws IOException {
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    return getTypeInternal(
      parsers,
      parser -> {
        try {
          return parser.getType(byteBuffer);
        } finally {
          ByteBufferUtil.rewind(byteBuffer);
        }
      });
  }

  /**
   * The list size is read once before the loop, and earlier parsers take precedence. For example,
   * if the parsers answer -1, 6 and 3, the result is 6 and the third parser never runs.
   */
  private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader reader)
      throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int result = reader.getOrientationAndRewind(parser);
      if (result != -1) {
        return result;
      }
    }
    return -1;
  }

  /**
   * Works like getOrientationInternal, with UNKNOWN in place of -1. For example, answers UNKNOWN,
   * PNG return PNG.
   */
  private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader reader)
      throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType result = reader.getTypeAndRewind(parser);
      if (result != ImageHeaderParser.ImageType.UNKNOWN) {
        return result;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * Runs one parser against the caller's source and leaves the source rewound, so the next parser
   * starts from the beginning.
   */
  private interface OrientationReader {
    int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
  }

  private interface TypeReader {
    ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
  }
}
